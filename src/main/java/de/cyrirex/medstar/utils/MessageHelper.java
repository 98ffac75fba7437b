/*
 * Shows modal alert dialogs keyed by a WarningMessage flag and acts on the button press:
 * showWarning only informs and may close the calling activity or open RegisterFormActivity, while
 * showDialog offers OK to register or Cancel. Both dialogs use setCancelable(false), so back or an
 * outside touch cannot dismiss them.
 */
package de.cyrirex.medstar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.cyrirex.medstar.R;
import de.cyrirex.medstar.enums.WarningMessage;
import de.cyrirex.medstar.ui.RegisterFormActivity;

public class MessageHelper {

	/**
	 * Shows a warning notice
	 * @param flag
	 * @param activity
	 */
	public static void showWarning(final WarningMessage flag, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(activity.getString(R.string.warningTitle));
		
		String res = "";
		// Flags without a case leave the message empty, so the dialog shows only the title and OK.
		switch (flag) {
		case RegisterForGPS:
			res = activity.getString(R.string.registerGPSMessage);
			break;
		case RegisterForProtocols:
			res = activity.getString(R.string.registerProtocolsMessage);
			break;
		case RegistrationDone:
			res = activity.getString(R.string.registrationDonePendingMessage);
			break;
		case NoConnection:
			res = activity.getString(R.string.haveNoInternetMsg);
			break;
		case LoginDone:
			res = activity.getString(R.string.loginDoneMessage);
			
		default:
			break;
		}
		
	    builder.setMessage(res)
	           .setCancelable(false)
	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                    // return to actvity
	                    if (flag == WarningMessage.NoConnection ||
	                    	flag == WarningMessage.RegistrationDone ||
	                    	flag == WarningMessage.LoginDone) {
	                    		activity.finish();
	                    	}
	                    
	                    // navigate to registration
	                    if (flag == WarningMessage.RegisterForGPS) {
                    		// The activity is not finished here, so back from the registration
                    		// form returns to it.
                    		Intent intent = new Intent(activity.getBaseContext(), RegisterFormActivity.class);
	                    	activity.startActivity(intent);
	                    }
	                    
	               }
	           });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}	
	

	/**
	 * Shows user dialog
	 * @param flag
	 * @param activity
	 */
	public static void showDialog(final WarningMessage flag, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(activity.getString(R.string.warningTitle));
		
		// Only the two register flags get text; any other flag shows an empty message, yet OK
		// still opens registration.
		String res = "";
		switch (flag) {
		case RegisterForGPS:
			res = activity.getString(R.string.registerGPSMessage);
			break;
		case RegisterForProtocols:
			res = activity.getString(R.string.registerProtocolsMessage);
			break;

		default:
			break;
		}
		
	    builder.setMessage(res)
	           .setCancelable(false)
	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();

	                    // navigate to registration
                		Intent intent = new Intent(activity.getBaseContext(), RegisterFormActivity.class);
                    	// Opens registration for every flag, unlike showWarning, where only
                    	// RegisterForGPS navigates.
                    	activity.startActivity(intent);
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	                   dialog.dismiss();
	               }
	           });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	

}
