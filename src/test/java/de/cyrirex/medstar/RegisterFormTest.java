package de.cyrirex.medstar;

import static de.cyrirex.medstar.LaunchTest.clickOk;
import static de.cyrirex.medstar.LaunchTest.dialogShows;
import static de.cyrirex.medstar.LaunchTest.ms;
import static de.cyrirex.medstar.LaunchTest.screenOf;
import static de.cyrirex.medstar.LaunchTest.signIn;
import static de.cyrirex.medstar.LaunchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import de.cyrirex.medstar.enums.UserState;
import de.cyrirex.medstar.enums.WarningMessage;
import de.cyrirex.medstar.ui.HeloActivity;
import de.cyrirex.medstar.ui.RegisterFormActivity;
import de.cyrirex.medstar.utils.MessageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

/** The registration form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFormTest {
	/**
	 * A new one for each test, so each test starts from the seeded users and not from users an
	 * earlier test registered.
	 */
	private StandInServer server;

	@Before
	public void serve() throws Exception {
		server = Host.serve();
		ms().saveServer(server.base() + StandInServer.SERVICE_PATH);
	}

	@After
	public void stop() {
		server.stop();
	}

	static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs the work the item click posted, such as closing this dialog or opening the next
		// list, before the caller reads a field or picks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(RegisterFormActivity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	static void type(RegisterFormActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** A form prefilled from the stored user, with certification, state and county picked. */
	static RegisterFormActivity fill(String first, String last, String mail) {
		// Sign-in must come before start, because the form reads the stored user to prefill its
		// fields.
		signIn(first, last, mail);
		RegisterFormActivity form = start(RegisterFormActivity.class);
		form.findViewById(R.id.certField).performClick();
		pick(2);
		form.findViewById(R.id.scField).performClick();
		// One click opens the state list. Picking index 1 opens a second list, and picking index 3
		// from it gives the "Hawaii, Kauai" that the first test expects.
		pick(1);
		pick(3);
		// Only the password is typed, so every other field the form checks must already hold a
		// value from the prefill or the pickers.
		type(form, R.id.passwordField, "secret1");
		return form;
	}

	@Test
	public void registerDialogOpensTheFormWhichRegistersAPendingUser() throws Exception {
		HeloActivity helo = start(HeloActivity.class);
		MessageHelper.showDialog(WarningMessage.RegisterForGPS, helo);
		clickOk();
		// Only the intent's target is checked here; the form itself is started fresh by fill
		// below.
		assertEquals(RegisterFormActivity.class.getName(), screenOf(shadowOf(helo).getNextStartedActivity()));

		RegisterFormActivity form = fill("Rita", "Rescue", "rita@crew.example");
		assertEquals("Rita", text(form, R.id.fnameField));
		assertEquals("rita@crew.example", text(form, R.id.mailField));
		assertEquals("555-0199", text(form, R.id.cellField));
		assertEquals("Paramedic", text(form, R.id.certField));
		assertEquals("Hawaii, Kauai", text(form, R.id.scField));
		form.findViewById(R.id.scField).performClick();
		pick(2);
		// Cancelling the second list after a new first pick keeps the earlier "Hawaii, Kauai", so
		// the field changes only once both picks are made.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("Hawaii, Kauai", text(form, R.id.scField));

		form.findViewById(R.id.regButton).performClick();
		assertTrue(dialogShows(form.getString(R.string.registrationDonePendingMessage)));
		assertEquals("pending", server.stateOf("rita@crew.example"));
		assertEquals(UserState.UserStatePending, ms().getCurrentUser().getState());
		// Only the state part of the picked "Hawaii, Kauai" is kept as the user's state value.
		assertEquals("Hawaii", ms().getCurrentUser().getStateValue());
		clickOk();
		assertTrue(form.isFinishing());
	}

	@Test
	public void anEmptyFieldOrABadMailAddressStopsTheForm() throws Exception {
		RegisterFormActivity form = fill("Rita", "Rescue", "rita@crew.example");
		// A blank organisation alone is enough to stop the form with the form-error toast.
		type(form, R.id.orgField, "");
		form.findViewById(R.id.regButton).performClick();
		assertEquals(form.getString(R.string.formError), ShadowToast.getTextOfLatestToast());

		type(form, R.id.orgField, "County EMS");
		type(form, R.id.mailField, "rita@crew");
		form.findViewById(R.id.regButton).performClick();
		assertEquals(form.getString(R.string.mailError), ShadowToast.getTextOfLatestToast());
		Host.waitFor(1000, () -> false);
		assertEquals("unknown", server.stateOf("rita@crew"));
	}

	@Test
	public void aGrantedAnswerShowsLoginDoneAndAnyOtherTheNetworkError() throws Exception {
		RegisterFormActivity form = fill("Grace", "Granted", LaunchTest.GRACE);
		form.findViewById(R.id.regButton).performClick();
		assertTrue(dialogShows(form.getString(R.string.loginDoneMessage)));
		clickOk();
		assertTrue(form.isFinishing());

		// A second fill in the same test signs in a different user before a new form is started.
		form = fill("Bob", "Blocked", "bob@crew.example");
		form.findViewById(R.id.regButton).performClick();
		// A final copy for the lambda, needed because form is reassigned above and so cannot be
		// captured.
		RegisterFormActivity blocked = form;
		// The network-error toast comes only after the register reply arrives, so the test polls
		// for it for up to ten seconds.
		assertTrue(Host.waitFor(10000, () -> blocked.getString(R.string.networkErrorText).equals(ShadowToast.getTextOfLatestToast())));
		// The app stores the blocked state even though it shows the network error.
		assertEquals(UserState.UserStateBlocked, ms().getCurrentUser().getState());
	}
}
