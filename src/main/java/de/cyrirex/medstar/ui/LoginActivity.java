/*
 * Asks for the current user's password with the stored email prefilled, hashes it and sends the
 * mail address and hash to the messages API login. Success records the login time in the
 * application and closes the screen, returning to whatever started it; failure shows a toast and
 * clears the field so the user can retry.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientPostResponseHandler;

import java.util.Date;

public class LoginActivity extends Activity {

	private EditText passwordText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.login);
        
        passwordText = (EditText)this.findViewById(R.id.passwordField);
    	MedStar ms = (MedStar) getApplication();
        
        final TextView emailField = (TextView)this.findViewById(R.id.emailField);
        emailField.setText(ms.getCurrentUser().getMail());
        
        Button loginButton = (Button) this.findViewById(R.id.loginButton);
        
        loginButton.setOnClickListener(loginListener);
        
	}
	
	 private OnClickListener loginListener = new OnClickListener() {
		 
	    	@Override
	    	public void onClick(View v) {
	    		
	    		MedStar ms = (MedStar) getApplication();
	    		User user = ms.getCurrentUser();
	    		// Only the hex string of the hash is passed on; the typed text itself goes no
	    		// further than this line.
	    		String hashedPassword = User.bin2hex(User.getHash(passwordText.getText().toString()));

		    	MAMessagesAPIClient.login(user.getMail(), hashedPassword, new MAMessagesAPIClientPostResponseHandler() {
					@Override
					public void failure(){
						Toast.makeText(LoginActivity.this, "Incorrect password, please try again.", Toast.LENGTH_LONG).show();
						passwordText.setText("");
					}
					
					@Override
					public void messagePosted() {
						MedStar ms = (MedStar) getApplication();
						// The login time is set before finish, so the screen that reappears can
						// already see it.
						ms.setLoggedInTime(new Date());
						LoginActivity.this.finish();


					}
				});	    		
	    		
	    		
	    	}
	    	
	    };	
	

}
