/*
 * Robolectric tests cover the messenger: the thread list screen, a single thread screen that
 * renders messages as HTML in a WebView, polls the server and posts to it, and every
 * MAMessagesAPIClient call checked through the Result handler. Each test starts a StandInServer
 * and stores Grace as the user. loggedIn() adds messenger id 7 and a fresh login time, without
 * which both screens open the login screen. Polling is driven by moving the main looper's clock
 * forward and then waiting for the asynchronous answer. fetchesIn() counts the server's thread
 * fetches to show how often the open screen polls and that polling stops once the screen is
 * destroyed.
 */
package de.cyrirex.medstar;

import static de.cyrirex.medstar.LaunchTest.ms;
import static de.cyrirex.medstar.LaunchTest.screenOf;
import static de.cyrirex.medstar.LaunchTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientHasPasswordResponseHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientMessagesResponseHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientPostResponseHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientStartThreadHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientThreadResponseHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientUserResponseHandler;
import de.cyrirex.medstar.ui.LoginActivity;
import de.cyrirex.medstar.ui.MAMessageActivity;
import de.cyrirex.medstar.ui.MAMessagesActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Host;
import standin.StandInServer;

/** Message threads, one thread, and the messenger client. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		server = Host.serve();
		signIn("Grace", "Granted", LaunchTest.GRACE);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Grace, messenger user 7, logged in just now. */
	static void loggedIn() {
		// The saved id selects whose threads the list fetches. The login time must be recent or
		// the screens ask for login first.
		ms().saveUserID(7);
		ms().setLoggedInTime(new Date());
	}

	static MAMessageActivity thread(Intent intent) {
		MAMessageActivity screen = Robolectric.buildActivity(MAMessageActivity.class, intent).setup().get();
		// Waits until the page has been rendered completely. It does not assert, so a screen that
		// moves straight to login still returns.
		Host.waitFor(10000, () -> page(screen).contains("</body>"));
		return screen;
	}

	static String page(MAMessageActivity screen) {
		WebView web = (WebView) screen.findViewById(R.id.messagesWebview);
		// Before the first loadData call the shadow has no data, which is read as an empty page.
		return shadowOf(web).getLastLoadData() == null ? "" : shadowOf(web).getLastLoadData().data;
	}

	static String aircraft(MAMessageActivity screen) {
		TextView view = (TextView) screen.findViewById(R.id.aircraftView);
		// Returns null while the view is hidden, so a hidden aircraft line differs from one with
		// empty text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Runs the screen's polling once more, until the condition holds. */
	static void poll(BooleanSupplier until) {
		// Moving the clock 5 seconds fires the screen's scheduled poll once. The fetch answers off
		// the main thread, so the condition is then polled for up to 10000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Host.waitFor(10000, until));
	}

	/** How often the thread is fetched while the clock moves on by that many seconds. */
	int fetchesIn(int seconds) {
		int before = server.threadFetches();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// A fixed 2000 ms wait lets fetches started by the clock move reach the server before they
		// are counted.
		Host.waitFor(2000, () -> false);
		return server.threadFetches() - before;
	}

	static void send(MAMessageActivity screen, String text) {
		((EditText) screen.findViewById(R.id.editTextMessage)).setText(text);
		screen.findViewById(R.id.buttonSendMessage).performClick();
	}

	@Test
	public void threadListShowsTheUsersThreadsAndOpensOne() {
		loggedIn();
		MAMessagesActivity threads = Robolectric.buildActivity(MAMessagesActivity.class).setup().get();
		ListView list = threads.getListView();
		// User 7 has one thread on the server, so the list fills to exactly one row once the fetch
		// answers.
		assertTrue(Host.waitFor(10000, () -> list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		// The expected date is formatted here with the same pattern, so it matches whatever time
		// zone and locale the test runs in.
		assertEquals(new SimpleDateFormat("MMMM d, yyyy").format(new Date(1764997440000L)),
				((TextView) row.findViewById(R.id.messagesTextView)).getText().toString());
		assertEquals("Messages: 4", ((TextView) row.findViewById(R.id.messagesTextViewCount)).getText().toString());
		assertNull(shadowOf(threads).getNextStartedActivity());

		// Opening a row passes the thread's id, 1, to the thread screen as MESSAGE_ID.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(threads).getNextStartedActivity();
		assertEquals(MAMessageActivity.class.getName(), screenOf(open));
		assertEquals(1, open.getIntExtra("MESSAGE_ID", -1));
	}

	@Test
	public void withoutUserIdTheListStaysEmptyAndWithoutRecentLoginTheLoginOpens() {
		// A login eleven minutes ago is not recent enough, so the list screen opens the login
		// screen.
		ms().setLoggedInTime(new Date(System.currentTimeMillis() - 11 * 60 * 1000));
		MAMessagesActivity threads = Robolectric.buildActivity(MAMessagesActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), screenOf(shadowOf(threads).getNextStartedActivity()));
		Host.waitFor(1500, () -> false);
		// The list stays empty even though the messenger id has been fetched by now.
		assertEquals(0, threads.getListView().getAdapter().getCount());
		assertEquals(7, ms().getUserID());

		MAMessageActivity thread = thread(new Intent().putExtra("MESSAGE_ID", 1));
		// The thread screen makes the same login check and also opens the login screen.
		assertEquals(LoginActivity.class.getName(), screenOf(shadowOf(thread).getNextStartedActivity()));
	}

	@Test
	public void threadShowsItsMessagesPollsAndPostsToIt() throws Exception {
		loggedIn();
		MAMessageActivity screen = thread(new Intent().putExtra("MESSAGE_ID", 1));
		assertNull(shadowOf(screen).getNextStartedActivity());
		String page = page(screen);
		// Own messages get class 'mine'. Others get 'theirs', with the sender's name and a line
		// break before the text.
		assertTrue(page.contains("<div class='mine'>Patient ready at the school field</div>"));
		assertTrue(page.contains("<div class='theirs'>Dispatch Center:<br />Copy, aircraft is on its way</div>"));
		// Location messages are rendered as coordinates in degrees and decimal minutes, without
		// degree signs.
		assertTrue(page.contains("<div class='mine'>Latitude: 39 17.424 Longitude: -76 36.732</div>"));
		assertTrue(page.contains("Picture sent,"));
		assertTrue(page.contains("<div class='date'>" + new SimpleDateFormat("E, MMM d, h:mm a").format(new Date(1764997440000L)) + "</div>"));
		// All messages of the thread fall under a single date header.
		assertEquals(1, page.split("class='date'").length - 1);
		// No aircraft has been set for the thread yet, so the arrival line is hidden.
		assertNull(aircraft(screen));

		server.addMessage(1, 1, "ETA <10> min & counting", System.currentTimeMillis() / 1000);
		server.setAircraft(1, "Shock Trauma", 15, System.currentTimeMillis() / 1000 - 30);
		// The new message reaches the page on the next poll, with <, > and & escaped so text
		// cannot break the HTML.
		poll(() -> page(screen).contains("ETA &lt;10&gt; min &amp; counting"));
		// With 15 set and a time 30 seconds back, the screen shows 14 minutes.
		assertEquals("Arrival to Shock Trauma: 14 minutes", aircraft(screen));

		send(screen, "  Landing zone is lit  ");
		// The sent text is trimmed of its surrounding spaces before it is posted and shown.
		assertTrue(Host.waitFor(10000, () -> page(screen).contains("<div class='mine'>Landing zone is lit</div>")));
		assertEquals("", ((EditText) screen.findViewById(R.id.editTextMessage)).getText().toString());
		// The newly posted message starts a second date header.
		assertEquals(2, page(screen).split("class='date'").length - 1);
		// One fetch in 5 seconds shows the poll runs once per 5 seconds while the screen is open.
		assertEquals(1, fetchesIn(5));

		server.setAircraft(1, "Shock Trauma", 15, System.currentTimeMillis() / 1000 - 3600);
		// Set an hour back, the arrival time has passed and the line reads Imminent instead of a
		// minute count.
		poll(() -> "Arrival to Shock Trauma: Imminent".equals(aircraft(screen)));

		Location west = location();
		west.setLongitude(-0.4512);
		Result r = new Result();
		MAMessagesAPIClient.postLocationToThread(1, west, r);
		assertEquals("posted", r.await());
		// A location posted through the client appears on the next poll. A longitude of -0.4512
		// keeps its minus sign as "-0".
		poll(() -> page(screen).contains("Longitude: -0 27.072"));
	}

	@Test
	public void aPrefilledMessageStartsANewThread() throws Exception {
		loggedIn();
		// A MESSAGE extra without MESSAGE_ID prefills the box, and sending starts a new thread
		// instead of posting to thread 1.
		ActivityController<MAMessageActivity> controller = Robolectric.buildActivity(MAMessageActivity.class, new Intent().putExtra("MESSAGE", "GPS coordinates: here")).setup();
		MAMessageActivity screen = controller.get();
		EditText box = (EditText) screen.findViewById(R.id.editTextMessage);
		assertEquals("GPS coordinates: here", box.getText().toString());
		screen.findViewById(R.id.buttonSendMessage).performClick();
		assertTrue(Host.waitFor(10000, () -> page(screen).contains("<div class='mine'>GPS coordinates: here</div>")));
		// The server held one thread, so the new one is the second, and its first message is the
		// prefilled text.
		assertEquals(2, server.threadCount());
		assertEquals("GPS coordinates: here", server.messagesOf(2).get(0).getString("message"));
		assertEquals(1, fetchesIn(5));
		controller.pause().stop().destroy();
		// After the screen is paused, stopped and destroyed, ten seconds pass with no fetch, so
		// polling has stopped.
		assertEquals(0, fetchesIn(10));
	}

	/** Records what the client hands its handler. */
	static class Result implements MAMessagesAPIClientPostResponseHandler, MAMessagesAPIClientUserResponseHandler,
			MAMessagesAPIClientHasPasswordResponseHandler, MAMessagesAPIClientMessagesResponseHandler,
			MAMessagesAPIClientThreadResponseHandler, MAMessagesAPIClientStartThreadHandler {
		/**
		 * Stays null until a callback fires, and each callback overwrites it. Tests take a fresh
		 * Result per call so an earlier value is never read as the answer.
		 */
		Object value;

		public void failure() {
			value = "failure";
		}

		public void messagePosted() {
			value = "posted";
		}

		public void gotUser(int user) {
			// The id is boxed as an Integer, so assertEquals(7, ...) compares it as an object.
			value = user;
		}

		public void hasPassword(Boolean passwordSet) {
			value = passwordSet;
		}

		public void gotMessages(JSONArray messages) {
			value = messages;
		}

		public void gotThread(JSONObject thread) {
			value = thread;
		}

		public void threadStarted(JSONObject thread) {
			value = thread;
		}

		Object await() {
			// Returns whatever is stored after at most 10000 ms, which is null if no callback
			// came.
			Host.waitFor(10000, () -> value != null);
			return value;
		}
	}

	static Location location() {
		Location location = new Location("gps");
		location.setLatitude(39.29);
		location.setLongitude(-76.61);
		return location;
	}

	@Test
	public void everyClientCallReachesTheMessengerAndHandsOnItsResult() throws Exception {
		// The saved id is the user the client posts messages and locations for.
		ms().saveUserID(7);
		String mail = LaunchTest.GRACE;
		Result r = new Result();
		MAMessagesAPIClient.getUser("Grace", "Granted", mail, r);
		assertEquals(7, r.await());
		MAMessagesAPIClient.hasPassword(mail, r = new Result());
		// Grace has no messenger password yet.
		assertEquals(false, r.await());
		MAMessagesAPIClient.setPassword(mail, "abc123", r = new Result());
		assertEquals("posted", r.await());
		// setPassword passes the given text on as is. The hashing seen in LaunchTest happens on
		// the create password screen.
		assertEquals("abc123", server.passwordOf(mail));
		MAMessagesAPIClient.login(mail, "abc123", r = new Result());
		assertEquals("posted", r.await());
		MAMessagesAPIClient.registerPush(mail, "token-1", r = new Result());
		assertEquals("posted", r.await());
		MAMessagesAPIClient.getUserThreads(7, r = new Result());
		// Thread 1 is the only thread of user 7.
		assertEquals(1, ((JSONArray) r.await()).getJSONObject(0).getInt("id"));
		MAMessagesAPIClient.postMessageToThread(1, "On scene", r = new Result());
		assertEquals("posted", r.await());
		MAMessagesAPIClient.postLocationToThread(1, location(), r = new Result());
		assertEquals("posted", r.await());
		MAMessagesAPIClient.getThread(1, r = new Result());
		JSONArray messages = ((JSONObject) r.await()).getJSONArray("messages");
		// Thread 1 starts with four messages, so the posted text is at index 4 and the posted
		// location at index 5, stored with user 7 and its longitude.
		assertEquals("On scene", messages.getJSONObject(4).getString("message"));
		assertEquals(7, messages.getJSONObject(5).getInt("user_id"));
		assertEquals(-76.61, messages.getJSONObject(5).getDouble("longitude"), 1e-9);
		MAMessagesAPIClient.startThreadWithMessage("Need a flight", r = new Result());
		assertEquals("Need a flight", ((JSONObject) r.await()).getJSONArray("messages").getJSONObject(0).getString("message"));
		MAMessagesAPIClient.startThreadWithLocation(location(), r = new Result());
		// The thread started just before is number 2, so the location thread is number 3.
		assertEquals(3, ((JSONObject) r.await()).getInt("id"));
	}

	@Test
	public void aResultSurvivesAGarbageCollectionBeforeItIsHandedOn() throws Exception {
		Result r = new Result();
		MAMessagesAPIClient.getThread(1, r);
		// A garbage collection 300 ms into the request must not stop the result from reaching the
		// handler.
		Thread.sleep(300);
		System.gc();
		assertTrue(r.await() instanceof JSONObject);
	}

	@Test
	public void refusedCallsEndInFailure() {
		Result r = new Result();
		MAMessagesAPIClient.login(LaunchTest.GRACE, "wrong", r);
		// A wrong password, an unknown thread, an unknown user and a post to an unknown thread are
		// all refused and end in failure().
		assertEquals("failure", r.await());
		MAMessagesAPIClient.getThread(99, r = new Result());
		assertEquals("failure", r.await());
		MAMessagesAPIClient.getUser("Nobody", "Known", "nobody@crew.example", r = new Result());
		assertEquals("failure", r.await());
		MAMessagesAPIClient.registerPush("nobody@crew.example", "token-1", r = new Result());
		assertEquals("failure", r.await());
		MAMessagesAPIClient.postMessageToThread(99, "lost", r = new Result());
		assertEquals("failure", r.await());
		// With the server stopped, failed connections also end in failure() instead of leaving the
		// handler without an answer.
		server.stop();
		MAMessagesAPIClient.hasPassword(LaunchTest.GRACE, r = new Result());
		assertEquals("failure", r.await());
		MAMessagesAPIClient.registerPush(LaunchTest.GRACE, "token-1", r = new Result());
		assertEquals("failure", r.await());
	}
}
