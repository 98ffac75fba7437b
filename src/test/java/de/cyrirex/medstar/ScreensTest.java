/*
 * Robolectric tests that tap rows and menu items on the app's simpler screens and check what each
 * one starts or loads. Web pages are checked through the WebView shadow's last loaded address.
 * Started screens are opened from their intents with Host.open, and PDF intents are awaited with
 * Host.nextIntent because they can arrive late. The camera test registers a fake media scanner
 * provider before its screen runs. The menu test is driven by two maps: OPENS gives the screen
 * each item starts, and LEFT_OUT gives the items each screen does not act on.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.webkit.WebView;

import de.cyrirex.medstar.ui.AboutActivity;
import de.cyrirex.medstar.ui.AboutAppActivity;
import de.cyrirex.medstar.ui.CameraActivity;
import de.cyrirex.medstar.ui.ContactsActivity;
import de.cyrirex.medstar.ui.DocumentsActivity;
import de.cyrirex.medstar.ui.EducationActivity;
import de.cyrirex.medstar.ui.GPSActionActivity;
import de.cyrirex.medstar.ui.HeloActivity;
import de.cyrirex.medstar.ui.MAMessagesActivity;
import de.cyrirex.medstar.ui.NewsListActivity;
import de.cyrirex.medstar.ui.WebActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** Education, about, about the app, ECG photo and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Needs a screen whose layout has a WebView with the id webview; the result is the address of
	 * the last page that view loaded.
	 */
	static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void educationRowsOpenTheirPagesWithTheirTitles() throws Exception {
		EducationActivity edu = start(EducationActivity.class);
		edu.findViewById(R.id.emsRow).performClick();
		// Host.open builds and sets up the started screen from this intent, so the page screen
		// receives the same intent the device would give it.
		Activity page = Host.open(shadowOf(edu).getNextStartedActivity());
		assertEquals(edu.getString(R.string.edu2Title), page.getTitle().toString());
		assertEquals(edu.getString(R.string.edu2Url), loaded(page));

		edu.findViewById(R.id.htnRow).performClick();
		// The intent is read before it is opened, to check that the row targets WebActivity.
		Intent first = shadowOf(edu).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), screenOf(first));
		assertEquals(edu.getString(R.string.edu1Url), loaded(Host.open(first)));
	}

	@Test
	public void aboutRowsCopyTheirPdfAndOpenItInAViewer() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		about.findViewById(R.id.fwiRow).performClick();
		// Polled for up to ten seconds, because the viewer intent may come only after the PDF has
		// been copied.
		DocumentsTest.assertOpensPdf(Host.nextIntent(about, 10000), new File("src/main/assets/about/Fixed Wing Information.pdf"));

		// From here on, Robolectric throws ActivityNotFoundException for an intent that no
		// activity handles. No PDF viewer is present, so the screen must fall back to its no-PDF
		// toast.
		shadowOf(ms()).checkActivities(true);
		about.findViewById(R.id.ccRow).performClick();
		assertTrue(Host.waitFor(10000, () -> about.getString(R.string.noPDFText).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aboutTheAppLoadsTheAppsPage() {
		AboutAppActivity about = start(AboutAppActivity.class);
		assertEquals(about.getString(R.string.aboutAppUrl), loaded(about));
	}

	/** The device's media scanner, which Android asks for a file:// capture address of an app targeting SDK 17. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers the scan call with a bundle holding a file Uri for the given path under
		 * EXTRA_STREAM; a path ending in ecg.jpg gives a Uri whose last segment is ecg.jpg.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() {
			// Returns true so the provider counts as started; the other members answer null or
			// zero.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void ecgPhotoNeedsACameraAndMailsThePhotoUnlessCancelled() {
		// Registered under the media store authority before the screen is built, so that the
		// scanner call finds this provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// The controller is kept so the screen can be recreated later in the test.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity camera = controller.get();
		// With no camera feature, the tap must show the no-camera toast and start nothing.
		shadowOf(ms().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		camera.findViewById(R.id.tvText).performClick();
		assertEquals(camera.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(camera).getNextStartedActivity());

		shadowOf(ms().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		camera.findViewById(R.id.tvText).performClick();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture address names ecg.jpg, and the mail at the end must carry this same Uri.
		assertEquals("ecg.jpg", photo.getLastPathSegment());

		// A cancelled capture must start no mail.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(camera).getNextStartedActivity());
		// The screen is recreated before the OK result arrives, so the mail must still name the
		// photo address chosen by the earlier instance.
		camera = controller.recreate().get();
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// The started intent wraps the send intent in EXTRA_INTENT, so the mail is read from that
		// extra.
		Intent mail = shadowOf(camera).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ECG", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { camera.getString(R.string.ecgMail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Maps each item id to the screen it starts. References and protocols both start
	 * DocumentsActivity and differ only in the type extra checked below. Map.of takes at most ten
	 * pairs, which is exactly the count here, so an eleventh item would need Map.ofEntries.
	 */
	static final Map<Integer, Class<?>> OPENS = Map.of(R.id.photoItem, CameraActivity.class, R.id.heloItem, HeloActivity.class,
			R.id.eduItem, EducationActivity.class, R.id.referencesItem, DocumentsActivity.class, R.id.protocolsItem, DocumentsActivity.class,
			R.id.contactsItem, ContactsActivity.class, R.id.newsItem, NewsListActivity.class, R.id.messagesItem, MAMessagesActivity.class,
			R.id.aboutItem, AboutActivity.class, R.id.aboutAppItem, AboutAppActivity.class);

	/** The item each screen leaves out: its own. */
	static final Map<Class<? extends Activity>, List<Integer>> LEFT_OUT = Map.of(
			AboutActivity.class, List.of(R.id.aboutItem),
			AboutAppActivity.class, List.of(R.id.aboutAppItem),
			CameraActivity.class, List.of(R.id.photoItem),
			ContactsActivity.class, List.of(R.id.contactsItem),
			EducationActivity.class, List.of(R.id.eduItem),
			GPSActionActivity.class, List.of(),
			HeloActivity.class, List.of(R.id.heloItem),
			MAMessagesActivity.class, List.of(),
			NewsListActivity.class, List.of(R.id.newsItem));

	@Test
	public void everyOptionsMenuItemOpensItsScreen() {
		// Map.of gives no fixed iteration order, so each failure message names the screen and the
		// item rather than relying on loop position.
		for (Map.Entry<Class<? extends Activity>, List<Integer>> screen : LEFT_OUT.entrySet()) {
			// GPSActionActivity and MAMessagesActivity have empty lists, so on those screens every
			// item, messages included, must start a screen.
			Activity activity = start(screen.getKey());
			RoboMenu menu = new RoboMenu(activity);
			// RoboMenu gives the test a menu that the screen's own onCreateOptionsMenu fills.
			assertTrue(activity.onCreateOptionsMenu(menu));
			// All ten items appear on every screen, the screen's own item included; LEFT_OUT lists
			// only the items the screen does not act on.
			assertEquals(10, menu.size());
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				String where = screen.getKey().getSimpleName() + " " + item.getTitle();
				// Selecting must return false for the screen's own item and true for every other
				// item.
				assertEquals(where, !screen.getValue().contains(item.getItemId()), activity.onOptionsItemSelected(item));
				// Reading the next started intent also removes it, so each item sees only what its
				// own selection started.
				Intent opened = shadowOf(activity).getNextStartedActivity();
				if (screen.getValue().contains(item.getItemId())) {
					assertNull(where, opened);
					continue;
				}
				assertEquals(where, OPENS.get(item.getItemId()).getName(), screenOf(opened));
				// References and protocols share one screen, so the type extra, reference or
				// protocol, is what tells them apart.
				if (item.getItemId() == R.id.referencesItem || item.getItemId() == R.id.protocolsItem) {
					assertEquals(where, item.getItemId() == R.id.referencesItem ? "reference" : "protocol", opened.getStringExtra("type"));
				}
			}
		}
	}
}
