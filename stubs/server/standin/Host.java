/*
 * Runs the app's screens under Robolectric, the host here: points the app at the stand-in server
 * and follows it from screen to screen as the device would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Host {

	/** Starts the stand-in and sets the app's two address settings to it. */
	public static StandInServer serve() throws Exception {
		StandInServer server = new StandInServer();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("msServer", server.settingsUrl())
				.putString("messengerUrl", server.messengerUrl())
				.commit();
		return server;
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean holds = condition.getAsBoolean();
			if (holds || System.currentTimeMillis() > end) {
				return holds;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next intent the screen starts, or null when it starts none in that time. */
	public static Intent nextIntent(Activity from, long millis) {
		Intent[] next = new Intent[1];
		waitFor(millis, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the app screen that the intent names, as the device would. */
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
