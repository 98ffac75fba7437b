/*
 * Robolectric tests for the news list, the contacts screens and person details. They run against a
 * local server that Host.serve() starts before each test and that is stopped after it. The static
 * helpers read and click rows of a screen's feeds_list, so each test taps a screen as a user
 * would. It then checks the Intent started, the toast shown or the views hidden. The last test
 * calls the XmlHelper parsers directly.
 */
package de.cyrirex.medstar;

import static de.cyrirex.medstar.LaunchTest.ms;
import static de.cyrirex.medstar.LaunchTest.screenOf;
import static de.cyrirex.medstar.LaunchTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrirex.medstar.domains.ContactObject;
import de.cyrirex.medstar.domains.FeedObject;
import de.cyrirex.medstar.enums.ContactTypes;
import de.cyrirex.medstar.ui.ContactsActivity;
import de.cyrirex.medstar.ui.FeedDetailsActivity;
import de.cyrirex.medstar.ui.NewsListActivity;
import de.cyrirex.medstar.ui.contacts.ContactsWebActivity;
import de.cyrirex.medstar.ui.contacts.PersonActivity;
import de.cyrirex.medstar.utils.DateHelper;
import de.cyrirex.medstar.utils.XmlHelper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

/** News, contacts and person details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsNewsTest {
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		// A fresh server per test; the service address and feedsUrl are set to its base so every
		// load goes to it.
		server = Host.serve();
		ms().saveServer(server.base() + StandInServer.SERVICE_PATH);
		ms().feedsUrl = server.base() + "MedStar/feeds/";
	}

	@After
	public void stop() {
		server.stop();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.feeds_list);
	}

	static View row(Activity screen, int position) {
		// Builds a new row view from the adapter rather than reading the one on screen, so it
		// works for rows not yet laid out.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int position) {
		// The position is also passed as the row id to the click listener.
		list(screen).performItemClick(row(screen, position), position, position);
	}

	static void assertDials(Intent intent, String number) {
		// A dial Intent with a tel: Uri offers the number in the dialler rather than calling it.
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:" + number, intent.getDataString());
	}

	@Test
	public void newsListsTheFeedsNewestFirstAndOpensTheirPages() throws Exception {
		NewsListActivity news = start(NewsListActivity.class);
		// Feeds load in the background; waitFor polls for up to 10000 ms until all three are in
		// the adapter.
		assertTrue(Host.waitFor(10000, () -> list(news).getAdapter().getCount() == 3));
		View first = row(news, 0);
		assertEquals("New base & crew", text(first, R.id.fdTextLabel));
		assertEquals("A fourth base opens with a new crew.", text(first, R.id.fdDetailTextLabel));
		// The expected date comes from the same formatter applied to the first stored feed, so the
		// check needs no fixed date string.
		assertEquals(DateHelper.dateToStringWithSeconds(ms().getFeeds().get(0).getModifiedDate()), text(first, R.id.fdDateLabel));
		assertEquals("Landing zone course", text(row(news, 1), R.id.fdTextLabel));
		// A feed without description hides its detail label.
		assertEquals(View.GONE, row(news, 1).findViewById(R.id.fdDetailTextLabel).getVisibility());
		assertEquals("Winter weather minimums", text(row(news, 2), R.id.fdTextLabel));

		click(news, 0);
		Intent details = shadowOf(news).getNextStartedActivity();
		assertEquals(FeedDetailsActivity.class.getName(), screenOf(details));
		Activity page = Host.open(details);
		assertEquals("New base & crew", page.getTitle().toString());
		// The page address is feedsUrl plus the feed's link, here "2.html".
		assertEquals(server.base() + "MedStar/feeds/2.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aFeedWithoutLinkOnlyToasts() {
		// With updateFlag cleared and one feed set directly, row 0 is that feed; its empty link
		// makes the click toast and start nothing.
		ms().updateFlag = false;
		ArrayList<FeedObject> feeds = new ArrayList<FeedObject>();
		feeds.add(new FeedObject("Notice", "", ""));
		ms().setFeeds(feeds);
		NewsListActivity news = start(NewsListActivity.class);
		click(news, 0);
		assertEquals(news.getString(R.string.contentNotFoundText), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void contactsDialDispatchAndOpenTheListsWhoseEntriesActByType() throws Exception {
		ContactsActivity contacts = start(ContactsActivity.class);
		contacts.findViewById(R.id.rowDispatch).performClick();
		// With no dispatch number known, the row only toasts commonErrorText.
		assertEquals(contacts.getString(R.string.commonErrorText), ShadowToast.getTextOfLatestToast());
		ms().dispatch = "555-0111";
		contacts.findViewById(R.id.rowDispatch).performClick();
		assertDials(shadowOf(contacts).getNextStartedActivity(), "555-0111");

		contacts.findViewById(R.id.rowLeadership).performClick();
		Intent leadership = shadowOf(contacts).getNextStartedActivity();
		// The list screen is opened with section "leadership" and shows two entries once loaded.
		assertEquals("leadership", leadership.getStringExtra("section"));
		Activity list = Host.open(leadership);
		assertTrue(Host.waitFor(10000, () -> list(list).getAdapter().getCount() == 2));
		assertEquals("Ada Lovelace", text(row(list, 0), R.id.txtLabel));

		contacts.findViewById(R.id.rowBusiness).performClick();
		Activity business = Host.open(shadowOf(contacts).getNextStartedActivity());
		assertEquals(business.getString(R.string.rowBusinessTitle), business.getTitle().toString());
		assertTrue(Host.waitFor(10000, () -> list(business).getAdapter().getCount() == 3));
		// Business entries act by type. Row 0 dials its number, and row 1 opens
		// ContactsWebActivity on its address. Row 2 opens PersonActivity after becoming the active
		// contact.
		click(business, 0);
		assertDials(shadowOf(business).getNextStartedActivity(), "555-0123");
		click(business, 1);
		Intent web = shadowOf(business).getNextStartedActivity();
		assertEquals(ContactsWebActivity.class.getName(), screenOf(web));
		assertEquals("https://medstar.example/", shadowOf((WebView) Host.open(web).findViewById(R.id.webview)).getLastLoadedUrl());
		click(business, 2);
		assertEquals(PersonActivity.class.getName(), screenOf(shadowOf(business).getNextStartedActivity()));
		assertEquals("Lee Billing", ms().activeContact.getText());
	}

	/**
	 * Builds a Person contact with fixed text, detail and image; arguments are name and value
	 * pairs, so an odd count throws ArrayIndexOutOfBoundsException. contact("mail", x) gives one
	 * entry.
	 */
	static ContactObject contact(String... values) {
		ContactObject contact = new ContactObject("Ada Lovelace", "Physician", "person", ContactTypes.Person);
		for (int i = 0; i < values.length; i += 2) {
			contact.getValues().put(values[i], values[i + 1]);
		}
		return contact;
	}

	@Test
	public void personShowsOnlyTheRowsItHasValuesForAndEachRowActs() {
		ms().activeContact = contact("position", "Medical Director", "mail", "ada@medstar.example", "phone", "555-0131", "mobile", "555-0132");
		PersonActivity person = start(PersonActivity.class);
		assertEquals("Ada Lovelace", ((TextView) person.findViewById(R.id.tvNamesText)).getText().toString());
		assertEquals("Medical Director", ((TextView) person.findViewById(R.id.tvPositionText)).getText().toString());
		// The img value "person" selects the drawable R.drawable.person.
		assertEquals(R.drawable.person, shadowOf(((ImageView) person.findViewById(R.id.ivGender)).getDrawable()).getCreatedFromResId());

		person.findViewById(R.id.rowMail).performClick();
		// Mail goes through a chooser; the wrapped Intent in EXTRA_INTENT carries the address.
		Intent mail = shadowOf(person).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ada@medstar.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		person.findViewById(R.id.rowMessage).performClick();
		// The message row targets the mobile value, passed in the "address" extra.
		assertEquals("555-0132", shadowOf(person).getNextStartedActivity().getStringExtra("address"));
		person.findViewById(R.id.rowCallPhone).performClick();
		assertDials(shadowOf(person).getNextStartedActivity(), "555-0131");
		person.findViewById(R.id.rowCallMobile).performClick();
		assertDials(shadowOf(person).getNextStartedActivity(), "555-0132");

		ms().activeContact = contact("mail", "ada@medstar.example");
		person = start(PersonActivity.class);
		// Without a position value, the detail text is shown in its place.
		assertEquals("Physician", ((TextView) person.findViewById(R.id.tvPositionText)).getText().toString());
		assertEquals(View.VISIBLE, person.findViewById(R.id.rowMail).getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.rowMessage).getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.rowCallPhone).getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.rowCallMobile).getVisibility());

		ms().activeContact = contact();
		person = start(PersonActivity.class);
		// With no values, every action row and its separator are hidden.
		for (int id : new int[] { R.id.rowMail, R.id.tvMailSeparator, R.id.rowMessage, R.id.tvSmsSeparator, R.id.rowCallPhone, R.id.tvPhoneSeparator, R.id.rowCallMobile }) {
			assertEquals(View.GONE, person.findViewById(id).getVisibility());
		}
	}

	@Test
	public void parsersReadFeedsAndContacts() throws Exception {
		// Feeds come out newest-modified first, so id 5 leads. Its link is the id plus ".html",
		// entities are decoded, and a missing description reads as "".
		ArrayList<FeedObject> feeds = XmlHelper.parseFeeds("<r><feeds>"
				+ "<feed id=\"4\" modified=\"2026-01-01 10:00:00\"><title>Old</title></feed>"
				+ "<feed id=\"5\" modified=\"2026-02-01 10:00:00\"><title>A &amp; B</title><description>d</description></feed>"
				+ "</feeds></r>");
		assertEquals("A & B", feeds.get(0).getTitle());
		assertEquals("5.html", feeds.get(0).getLink());
		assertEquals("", feeds.get(1).getDescription());

		// Contacts take their type from the attribute. A missing img reads as "default" and a
		// missing detailText as "". Only non-empty values are kept, so the Person keeps one of its
		// two.
		ArrayList<ContactObject> contacts = XmlHelper.parseContacts("<r><contacts>"
				+ "<contact type=\"Phone\"><text>Office</text><detailText>555-0123</detailText></contact>"
				+ "<contact type=\"Person\"><text>Ada</text><img>person</img><values><value name=\"mail\">a@b.example</value><value name=\"phone\"></value></values></contact>"
				+ "</contacts></r>");
		assertEquals(ContactTypes.Phone, contacts.get(0).getType());
		assertEquals("default", contacts.get(0).getImg());
		assertTrue(contacts.get(0).getValues().isEmpty());
		assertEquals("", contacts.get(1).getDetailText());
		assertEquals("a@b.example", contacts.get(1).getValues().get("mail"));
		assertEquals(1, contacts.get(1).getValues().size());
	}
}
