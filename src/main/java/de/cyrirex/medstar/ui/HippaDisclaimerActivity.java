/*
 * Shows the bundled HIPPA.html asset in a WebView. Agreeing records acceptance in the default
 * shared preferences under hippaDisclaimerKey and then routes the user. A user with a mail address
 * but no password goes to password creation, and a user without a mail address goes to the Helo
 * screen; in both cases this screen closes.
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

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;

public class HippaDisclaimerActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_hippa);
        
        WebView web = (WebView)findViewById(R.id.hippaWebView);
        web.loadUrl("file:///android_asset/HIPPA.html");

        Button agreeButton = (Button)findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("hippaDisclaimerKey", true);
				// commit writes the flag synchronously before any navigation, so acceptance is
				// saved even when no branch below starts a screen.
				editor.commit();
									

				MedStar ms = MedStar.getInstance();
				
				// A user with a mail address and a password gets no redirect, and this screen
				// stays open.
				if(ms.getCurrentUser().getMail() != null && ms.getCurrentUser().getMail().length() != 0){
					if(!ms.getCurrentUser().hasPassword()){
						HippaDisclaimerActivity.this.startActivity(new Intent(HippaDisclaimerActivity.this, CreatePasswordActivity.class));
						HippaDisclaimerActivity.this.finish();
					}
				}
				else{
					HippaDisclaimerActivity.this.startActivity(new Intent(HippaDisclaimerActivity.this, HeloActivity.class));
					HippaDisclaimerActivity.this.finish();
					
				}					
			}
        });

    }
}
