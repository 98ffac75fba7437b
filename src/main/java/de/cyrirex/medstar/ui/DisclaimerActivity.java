/*
 * Shows a disclaimer page bundled with the app, and the agree button is the only way on from this
 * screen.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import de.cyrirex.medstar.R;

/**
 * Shows the bundled first disclaimer and records agreement in the default shared preferences,
 * then opens the HIPAA disclaimer.
 */
public class DisclaimerActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_hippa);

        WebView web = (WebView)findViewById(R.id.hippaWebView);
        web.loadUrl("file:///android_asset/disclaimer.html");

        Button agreeButton = (Button)findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("disclaimerKey", true);
				editor.commit();

				DisclaimerActivity.this.startActivity(new Intent(DisclaimerActivity.this, HippaDisclaimerActivity.class));
				// Finishing removes this screen from the back stack, so back from the HIPAA
				// disclaimer does not return here.
				DisclaimerActivity.this.finish();
			}
        });
    }
}
