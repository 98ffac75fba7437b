/*
 * Sets a new password for the current user once both entry fields match. It sends a hash of the
 * password, with the user's mail, to the server. On success it stores the password on the user,
 * opens HeloActivity and closes this screen.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientPostResponseHandler;

public class CreatePasswordActivity extends Activity {

	
	private EditText passwordText;
	private EditText confirmPasswordText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.create_password);
	
		passwordText = (EditText) findViewById(R.id.passwordField);
		confirmPasswordText = (EditText) findViewById(R.id.confirmPasswordField);
		
		Button createPasswordBtn = (Button) findViewById(R.id.setPasswordButton);
		createPasswordBtn.setOnClickListener(createPasswordListener);
		
		MedStar ms = ((MedStar) this.getApplication());
		TextView emailField = (TextView) findViewById(R.id.emailField);
		// Assumes the application already has a current user; that user's mail is shown above the
		// fields.
		emailField.setText(ms.getCurrentUser().getMail());
	}
	
	
	/**
	 * A field initializer, so it is already assigned when onCreate registers it on the button,
	 * even though it is declared below onCreate.
	 */
	private View.OnClickListener createPasswordListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
				Toast.makeText(CreatePasswordActivity.this, "Passwords do not match.", Toast.LENGTH_LONG).show();
				// Both fields are cleared after a mismatch so the user has to retype the pair.
				passwordText.setText("");
				confirmPasswordText.setText("");
			} else {
				MedStar ms = ((MedStar) getApplication());
				User user =  ms.getCurrentUser();
				// Only the hex form of the hash goes to the server; the plain text is kept on the
				// local User only after the server accepts the hash.
				String hashedPassword = User.bin2hex(User.getHash(passwordText.getText().toString()));
				MAMessagesAPIClient.setPassword(user.getMail(), hashedPassword, new MAMessagesAPIClientPostResponseHandler() {
					@Override
					public void failure() {
						Toast.makeText(CreatePasswordActivity.this, "Unable to set password at this time.", Toast.LENGTH_LONG).show();
					}
				
					@Override
					public void messagePosted() {
						MedStar medStar = (MedStar) getApplication();
						User user = medStar.getCurrentUser();
						// The password is read from the field again when the reply arrives. finish
						// afterwards removes this screen, so Back does not return to it.
						user.setPassword(passwordText.getText().toString());
						medStar.setUser(user);
						Intent i = new Intent(CreatePasswordActivity.this, HeloActivity.class);
						startActivity(i);
						finish();
					}
				
				});
			}
		}
	};

}
