/*
 * Robolectric tests cover the launch path (splash screen, both disclaimers, welcome screen,
 * password creation and login) and the MedStar application's stored state. Each test runs against
 * its own StandInServer, started before and stopped after it. The splash checks network and
 * location, loads service settings from the server, merges the stored user's state from it, and
 * opens the screen that the accepted disclaimer keys in shared preferences call for. The static
 * helpers are also imported by GPSActionTest and MessengerTest, so changes to signIn, start,
 * screenOf, dialogShows or setLocation affect those classes too.
 */
package de.cyrirex.medstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.UserRoles;
import de.cyrirex.medstar.enums.UserState;
import de.cyrirex.medstar.ui.CreatePasswordActivity;
import de.cyrirex.medstar.ui.DisclaimerActivity;
import de.cyrirex.medstar.ui.GPSActionActivity;
import de.cyrirex.medstar.ui.HeloActivity;
import de.cyrirex.medstar.ui.HippaDisclaimerActivity;
import de.cyrirex.medstar.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Host;
import standin.StandInServer;

/** Launch, disclaimers, welcome, password, login and the app state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Grace's mail is the key the server uses for her state, password and messenger id in all
	 * three test classes.
	 */
	static final String GRACE = "grace@crew.example";
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		// Every test gets a fresh server, so state set by one test (blocked state, password,
		// threads) does not carry over.
		server = Host.serve();
	}

	@After
	public void stop() {
		// Runs in @After, so the server is stopped even when the test fails.
		server.stop();
	}

	static MedStar ms() {
		// The Robolectric application is the app's MedStar object, which holds the service URLs,
		// dispatch switches and current user for the whole test.
		return (MedStar) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// The default shared preferences are where the app keeps the server address, the
		// disclaimer keys and the serialized user.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The stored user, as registration or a former run leaves it. */
	static User signIn(String first, String last, String mail) {
		// Only the names and mail vary. The phone number and organisation fields are fixed for
		// every signed-in user.
		User user = new User(first, last, "555-0199", mail, "County EMS", "Paramedic", "Delaware", "Kent");
		ms().setUser(user);
		// saveUser writes the user into preferences under "user", which the splash and a restarted
		// MedStar read back.
		ms().saveUser();
		return user;
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup() drives the activity through create, start and resume, so views exist and
		// start-up work has been kicked off when it returns.
		return Robolectric.buildActivity(screen).setup().get();
	}

	static String screenOf(Intent intent) {
		// A null intent gives null, so tests can assert "no screen started" and "this screen
		// started" the same way.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String dialogMessage() {
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Waits until the latest dialog shows that message. */
	static boolean dialogShows(String message) {
		// Polls because the dialog may only appear after background work has finished. It checks
		// that a dialog exists before reading its message.
		return Host.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(dialogMessage()));
	}

	static void clickOk() {
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs whatever the button click posted, such as finishing the
		// activity, before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsVersionLoadsTheServerAndOpensTheFirstDisclaimer() {
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionLabel)).getText().toString());

		// Host.nextIntent waits up to 10000 ms for the splash to start its next screen. With no
		// disclaimer accepted, that screen is the first disclaimer.
		assertEquals(DisclaimerActivity.class.getName(), screenOf(Host.nextIntent(splash, 10000)));
		assertEquals(server.base() + StandInServer.SERVICE_PATH, ms().serverURL);
		// The service URL is both set on MedStar and saved under "server", so a restart keeps it.
		assertEquals(server.base() + StandInServer.SERVICE_PATH, prefs().getString("server", null));
		assertEquals(server.base() + "MedStar/feeds/", ms().feedsUrl);
		assertEquals(server.base() + "MedStarAndroidService/docService.php", ms().docsUrl);
		// The dispatch number and the SMS, mail and messenger switches come from the settings the
		// splash loaded from the server.
		assertEquals("555-0111", ms().dispatch);
		assertTrue(ms().useDispatchSMS && ms().useDispatchEmail);
		assertFalse(ms().useDispatchMessenger);
	}

	@Test
	public void launchMergesTheUsersStateAndOpensTheScreenTheAcceptedKeysCallFor() throws Exception {
		signIn("Grace", "Granted", GRACE);
		// With the first disclaimer already accepted, the splash skips it and opens the HIPAA
		// disclaimer.
		prefs().edit().putBoolean("disclaimerKey", true).commit();
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		assertEquals(HippaDisclaimerActivity.class.getName(), screenOf(Host.nextIntent(splash, 10000)));
		User saved = new User();
		// The stored user is read back from preferences, which shows the splash saved the state it
		// merged from the server, not just kept it in memory.
		saved.deserialize(prefs().getString("user", null));
		assertEquals(UserState.UserStateGranted, saved.getState());
		assertEquals(UserRoles.All, saved.getRole());

		// The server now reports Grace as blocked. With both keys accepted, the next launch goes
		// to the welcome screen and takes over the blocked state.
		server.setUserState(GRACE, "blocked");
		prefs().edit().putBoolean("hippaDisclaimerKey", true).commit();
		splash = start(SplashScreenActivity.class);
		assertEquals(HeloActivity.class.getName(), screenOf(Host.nextIntent(splash, 10000)));
		assertEquals(UserState.UserStateBlocked, ms().getCurrentUser().getState());
	}

	@Test
	public void launchWithoutNetworkSaysSoAndOkClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the splash show its no-internet dialog at once, so no wait is
		// needed before reading it.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		assertEquals(splash.getString(R.string.haveNoInternetMsg), dialogMessage());
		clickOk();
		assertTrue(splash.isFinishing());
		// After OK the splash finishes and starts no other screen within 1500 ms.
		assertNull(Host.nextIntent(splash, 1500));
	}

	@Test
	public void launchWithoutLocationProviderWarnsAndOkGoesOn() {
		setLocation(false);
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		assertEquals(splash.getString(R.string.haveNoGPSToast), dialogMessage());
		// While the no-location dialog is open, the splash waits and opens nothing for at least
		// 1000 ms.
		assertNull(Host.nextIntent(splash, 1000));
		clickOk();
		assertEquals(DisclaimerActivity.class.getName(), screenOf(Host.nextIntent(splash, 10000)));
	}

	static void setLocation(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only GPS and network are switched. The passive provider keeps whatever state it has,
		// which is why GPSActionTest disables it separately.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	@Test
	public void agreeingToTheFirstDisclaimerIsRememberedAndOpensTheHipaaDisclaimer() {
		DisclaimerActivity disclaimer = start(DisclaimerActivity.class);
		disclaimer.findViewById(R.id.agreeButton).performClick();
		// Agreeing stores disclaimerKey, which a later launch uses to skip this screen.
		assertTrue(prefs().getBoolean("disclaimerKey", false));
		assertEquals(HippaDisclaimerActivity.class.getName(), screenOf(shadowOf(disclaimer).getNextStartedActivity()));
	}

	@Test
	public void hipaaDisclaimerShowsItsPageAndLeadsOnByTheUsersMail() {
		HippaDisclaimerActivity hippa = start(HippaDisclaimerActivity.class);
		// The HIPAA text is loaded from the app's assets into the WebView.
		assertEquals("file:///android_asset/HIPPA.html", shadowOf((WebView) hippa.findViewById(R.id.hippaWebView)).getLastLoadedUrl());
		hippa.findViewById(R.id.agreeButton).performClick();
		assertTrue(prefs().getBoolean("hippaDisclaimerKey", false));
		// With no stored user, agreeing leads to the welcome screen.
		assertEquals(HeloActivity.class.getName(), screenOf(shadowOf(hippa).getNextStartedActivity()));

		signIn("Grace", "Granted", GRACE);
		hippa = start(HippaDisclaimerActivity.class);
		hippa.findViewById(R.id.agreeButton).performClick();
		// Once a user is stored, the same agreement leads to password creation instead.
		assertEquals(CreatePasswordActivity.class.getName(), screenOf(shadowOf(hippa).getNextStartedActivity()));
	}

	@Test
	public void welcomeLabelTellsWhetherLocationIsOnAndTapOpensTheGpsScreen() {
		setLocation(false);
		HeloActivity helo = start(HeloActivity.class);
		TextView label = (TextView) helo.findViewById(R.id.tvContinue);
		// The continue label turns red when location is off and black when it is on.
		assertEquals(Color.RED, label.getCurrentTextColor());

		setLocation(true);
		helo = start(HeloActivity.class);
		label = (TextView) helo.findViewById(R.id.tvContinue);
		assertEquals(Color.BLACK, label.getCurrentTextColor());
		label.performClick();
		assertEquals(GPSActionActivity.class.getName(), screenOf(shadowOf(helo).getNextStartedActivity()));
	}

	@Test
	public void welcomeSendsAGrantedGpsUserWithoutMessengerPasswordToCreateOne() throws Exception {
		signIn("Grace", "Granted", GRACE).setState(UserState.UserStateGranted);
		ms().getCurrentUser().setRole(UserRoles.Call);
		HeloActivity helo = start(HeloActivity.class);
		// A granted user with role Call and no messenger password on the server is sent to create
		// one.
		assertEquals(CreatePasswordActivity.class.getName(), screenOf(Host.nextIntent(helo, 10000)));

		ms().getCurrentUser().setRole(UserRoles.Protocols);
		helo = start(HeloActivity.class);
		// A Protocols user is not forwarded. The check waits 1500 ms to see that nothing starts.
		assertNull(Host.nextIntent(helo, 1500));
	}

	/** Sets the password through the create password screen; returns that screen. */
	static CreatePasswordActivity createPassword(String password, String confirm) {
		CreatePasswordActivity create = start(CreatePasswordActivity.class);
		((EditText) create.findViewById(R.id.passwordField)).setText(password);
		((EditText) create.findViewById(R.id.confirmPasswordField)).setText(confirm);
		// The screen compares the two entries only when this button is clicked.
		create.findViewById(R.id.setPasswordButton).performClick();
		return create;
	}

	@Test
	public void createPasswordChecksBothEntriesAndSendsTheHash() {
		signIn("Grace", "Granted", GRACE);
		CreatePasswordActivity create = createPassword("secret1", "secret2");
		// Mismatched entries raise a toast, empty both fields and send nothing to the server.
		assertEquals("Passwords do not match.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) create.findViewById(R.id.passwordField)).getText().toString());
		assertEquals("", ((EditText) create.findViewById(R.id.confirmPasswordField)).getText().toString());
		assertNull(server.passwordOf(GRACE));

		create = createPassword("secret1", "secret1");
		// The mail field shows the stored user's mail, which is the account the password is set
		// for.
		assertEquals(GRACE, ((TextView) create.findViewById(R.id.emailField)).getText().toString());
		assertEquals(HeloActivity.class.getName(), screenOf(Host.nextIntent(create, 10000)));
		// The server receives the hex form of the hash of "secret1", never the plain password, and
		// the current user keeps the same hex value.
		assertEquals(User.bin2hex(User.getHash("secret1")), server.passwordOf(GRACE));
		assertEquals(server.passwordOf(GRACE), ms().getCurrentUser().getPassword());
		// After success the screen opens the welcome screen and finishes itself.
		assertTrue(create.isFinishing());
	}

	@Test
	public void loginRefusesAWrongPasswordAndKeepsTheTimeOfTheRightOne() {
		signIn("Grace", "Granted", GRACE);
		// A password must exist on the server before login can succeed. Waiting for the next
		// screen ensures it was stored.
		Host.nextIntent(createPassword("secret1", "secret1"), 10000);
		LoginActivity login = start(LoginActivity.class);
		EditText password = (EditText) login.findViewById(R.id.passwordField);
		password.setText("wrong");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(Host.waitFor(10000, () -> "Incorrect password, please try again.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", password.getText().toString());
		// A wrong password leaves the last login time unset, which the messenger screens use to
		// decide whether to ask for login.
		assertNull(ms().getLastLoggedInTime());

		password.setText("secret1");
		login.findViewById(R.id.loginButton).performClick();
		// A correct password finishes the login screen and records the login time.
		assertTrue(Host.waitFor(10000, login::isFinishing));
		assertNotNull(ms().getLastLoggedInTime());
	}

	@Test
	public void userAndServiceAddressSurviveARestartAndTheMessengerIdIsFetchedOnce() {
		signIn("Grace", "Granted", GRACE);
		// The saved address is only read back here, to show it survives in preferences.
		ms().saveServer("http://127.0.0.1:1/service");
		MedStar restarted = new MedStar();
		// attach is not public API, so reflection gives the new MedStar the same base context and
		// therefore the same preferences as the running one.
		ReflectionHelpers.callInstanceMethod(restarted, "attach", ClassParameter.from(Context.class, ms().getBaseContext()));
		// onCreate reads the server address and the serialized user back from preferences, as a
		// restarted app would.
		restarted.onCreate();
		assertEquals("http://127.0.0.1:1/service", restarted.serverURL);
		assertEquals(GRACE, restarted.getCurrentUser().getMail());
		assertEquals("Grace", restarted.getCurrentUser().getFirstname());

		restarted.updateUserId();
		// The server gives Grace messenger id 7. The fetch is asynchronous, hence the wait.
		assertTrue(Host.waitFor(10000, () -> restarted.getUserID() == 7));
		restarted.setUser(signIn("Paul", "Pending", "paul@crew.example"));
		restarted.updateUserId();
		// The condition is always false, so this is a fixed 1500 ms wait. Afterwards the id is
		// still 7 although the user changed, because the id is fetched only once.
		Host.waitFor(1500, () -> false);
		assertEquals(7, restarted.getUserID());
	}
}
