/*
 * Collects a user's registration details and sends them to the server. When the application's
 * current user is valid, the form is prefilled from that user. Certification comes from a
 * single-choice dialog over a resource array. State and county come from two chained dialogs that
 * write the shared state and county fields together. The register button checks that every field
 * is filled and that the email matches the pattern, then stores and saves a new User on the
 * application and starts a Register web task. onTaskComplete parses the reply into the current
 * user, saves it again and reports granted, pending or failure.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.adapters.USStateAdapter;
import de.cyrirex.medstar.core.listeners.OnWebTaskCompleteListener;
import de.cyrirex.medstar.core.managers.WebTaskManager;
import de.cyrirex.medstar.core.tasks.WebTask;
import de.cyrirex.medstar.domains.USState;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.UserState;
import de.cyrirex.medstar.enums.WarningMessage;
import de.cyrirex.medstar.enums.WebTasks;
import de.cyrirex.medstar.utils.AssetsHelper;
import de.cyrirex.medstar.utils.MessageHelper;
import de.cyrirex.medstar.utils.XmlHelper;

import java.util.regex.Pattern;

public class RegisterFormActivity extends Activity implements OnWebTaskCompleteListener {

	private final static String TAG = "RegisterFormActivity";
	private Activity activity;
	private MedStar ms;
	/**
	 * Stays empty until a county is picked or a stored user supplies a value, and isFormFilled
	 * rejects the form while either state or county is empty.
	 */
	private String state = "";
	private String county = "";
	private EditText fnameField;
	private EditText lnameField;
	private EditText cellField;
	private EditText mailField;
	private EditText orgField;
	private TextView certField;
	private TextView scField;
	private EditText passwordField;
	private Button regButton;

	/**
	 * Stays null until the first valid register click and is replaced on each later one;
	 * onRetainNonConfigurationInstance checks for null.
	 */
	private WebTaskManager manager = null;

	// Regex for checking the EMail
	private final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
					+ ")+");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// The cast needs MedStar to be the application class, and ms holds the current user that
		// other screens share.
		ms = (MedStar) getApplication();

		setContentView(R.layout.register_form);
		setTitle(getString(R.string.registrationTitle));
		// get all the form fields and buttons
		fnameField = (EditText) findViewById(R.id.fnameField);
		lnameField = (EditText) findViewById(R.id.lnameField);
		cellField = (EditText) findViewById(R.id.cellField);
		mailField = (EditText) findViewById(R.id.mailField);
		orgField = (EditText) findViewById(R.id.orgField);
		certField = (TextView) findViewById(R.id.certField);
		scField = (TextView) findViewById(R.id.scField);
		regButton = (Button) findViewById(R.id.regButton);
		passwordField = (EditText) findViewById(R.id.passwordField);

		// add the listeners
		regButton.setOnClickListener(onRegBtnClick);
		certField.setOnClickListener(onCertFieldClick);
		scField.setOnClickListener(onStateFieldClick);
		// Runs after every view has been looked up, because it writes into them.
		fillFields();
	}

	private void fillFields()
	{
		User user = ms.getCurrentUser();
		// An invalid user leaves every field blank and state and county empty, so the user must
		// fill all of them before registering.
		if (user.isValid())
		{
			fnameField.setText(user.getFirstname());
			lnameField.setText(user.getLastname());
			mailField.setText(user.getMail());
			cellField.setText(user.getPhone());
			orgField.setText(user.getOrganisation());	
			certField.setText(user.getCertification());
			state = user.getStateValue();
			county = user.getCountyValue();
			// scField shows "state, county", so state "A" with county "B" gives "A, B"; with no
			// stored state it keeps its layout text.
			if (state.length() > 0)
				scField.setText(state+", "+county);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the manager's retained task over a configuration change; before the first register
		// click there is no manager, so null is returned.
		return (manager != null ? manager.retainTask() : null);
	}


	// Click event for Register Button
	private View.OnClickListener onRegBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if(isFormFilled()) {
				if(checkEmail()) {

					// State and county come from the fields the dialogs set, not from scField's
					// displayed text.
					User user = new User(fnameField.getText().toString(),lnameField.getText().toString(),cellField.getText().toString(),mailField.getText().toString(),orgField.getText().toString(),certField.getText().toString(),state,county);
					user.setPassword(passwordField.getText().toString());
					// The user is stored and saved before the request is sent, so the entered data
					// is kept even if registration does not succeed; onTaskComplete later reads
					// ms.getCurrentUser().
					ms.setUser(user);
					ms.saveUser();
					
					manager = new WebTaskManager(activity);
					// The task receives this activity, which implements OnWebTaskCompleteListener,
					// and onTaskComplete handles its result.
					manager.setupTask(new WebTask(activity, WebTasks.Register, user));					

				} else {
					// Focus moves to the mail field so the user can correct it; nothing is saved
					// or sent.
					mailField.requestFocus();
					Toast.makeText(getApplicationContext(), getString(R.string.mailError)
							, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.formError)
						,Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener onCertFieldClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final CharSequence[] items = getResources().getTextArray(R.array.certifications);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Choose your Certification");
			// -1 opens the dialog with no item checked, and a pick writes that label into
			// certField and closes the dialog.
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					certField.setText(items[item]);
					// Dismiss the AlertDialog on item click
					dialog.dismiss();
				}
			});
			// Create and show the Dialog
			AlertDialog alert = builder.create();
			alert.show();			
		}
	};


	private View.OnClickListener onStateFieldClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Create a Dialog to choose a State
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("States");
			final USStateAdapter stateAdapter = new USStateAdapter(activity);
			// Picking a state closes this dialog and opens a second one that lists that state's
			// counties.
			builder.setSingleChoiceItems(stateAdapter, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					final USState usState = (USState) stateAdapter.getItem(item); 
					// State and county are set together once a county is chosen; until then both
					// keep their previous values and scField is not updated.
					// Dismiss the AlertDialog on item click
					dialog.dismiss();
					// Let the user choose a county from the selected state
					final CharSequence[] items = AssetsHelper.getCounties(usState.getId());
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(usState.getName());
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							state = usState.getName();
							// The cast needs getCounties to return String entries.
							county = (String) items[item];
							scField.setText(state+", "+county);					
							// Dismiss the AlertDialog on item click
							dialog.dismiss();
						}
					});
					// Create and show the Dialog
					AlertDialog alert = builder.create();
					alert.show();	
				}
			});
			// Create and show the Dialog
			AlertDialog alert = builder.create();
			alert.show();			

		}
	};


	@Override
	public void onTaskComplete(WebTask task) {
		// A null task is reported as a network error, and a cancelled one only gets a toast while
		// the user stays unchanged.
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					// Parse the returned UserState and update our user-object
					XmlHelper.parseUserState(task.get(), ms.getCurrentUser());
					ms.saveUser();
					// Granted shows LoginDone and pending shows RegistrationDone; any other state
					// is reported as a network error.
					if (ms.getCurrentUser().getState() == UserState.UserStateGranted)
					{
						MessageHelper.showWarning(WarningMessage.LoginDone, activity);
					} 
					else if (ms.getCurrentUser().getState() == UserState.UserStatePending)
					{
						MessageHelper.showWarning(WarningMessage.RegistrationDone, activity);
					}
					else
					{
						Toast.makeText(this, getString(R.string.networkErrorText), Toast.LENGTH_LONG).show();					
					}
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.commonErrorText), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.networkErrorText), Toast.LENGTH_LONG).show();
		}
	}

	// check the email
	private boolean checkEmail() {
		// Get the string to check
		String target = mailField.getText().toString();
		return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
	}

	private boolean isFormFilled() {
		// Only emptiness is checked, so a field holding just spaces counts as filled; comparing to
		// "" with equalsIgnoreCase acts like isEmpty.
		return !fnameField.getText().toString().equalsIgnoreCase("") && !lnameField.getText().toString().equalsIgnoreCase("")
		&& !cellField.getText().toString().equalsIgnoreCase("") && !mailField.getText().toString().equalsIgnoreCase("")
		&& !orgField.getText().toString().equalsIgnoreCase("") && !certField.getText().toString().equalsIgnoreCase("")
		&& !passwordField.getText().toString().equalsIgnoreCase("") && !state.equalsIgnoreCase("") && !county.equalsIgnoreCase("");
	}	
}
