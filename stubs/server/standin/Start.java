/*
 * The start command (see README): starts the stand-in server, points the app at it and runs the
 * app from SplashScreenActivity under Robolectric, printing each screen it reaches until the app
 * waits for the user. With -Daccepted=true both disclaimers count as accepted before.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.cyrirex.medstar.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = Host.serve();
		System.out.println("stand-in server at " + server.base());
		if (Boolean.getBoolean("accepted")) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("disclaimerKey", true).putBoolean("hippaDisclaimerKey", true).commit();
		}
		Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		while (true) {
			System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
			Intent next = Host.nextIntent(screen, 5000);
			if (next == null || next.getComponent() == null) {
				break;
			}
			screen = Host.open(next);
		}
		System.out.println("waiting for the user");
		server.stop();
	}
}
