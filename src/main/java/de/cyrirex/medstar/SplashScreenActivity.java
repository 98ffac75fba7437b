/*
 * Launch screen that shows the app version and checks connectivity before starting up. Without
 * internet a non-cancelable dialog closes the activity; without GPS a dialog warns and then
 * continues; otherwise startup begins at once. A background thread loads server addresses,
 * refreshes and saves the user state, loads the dispatch settings into the application and waits
 * about half a second. Its finally block then picks the next screen from two stored disclaimer
 * flags and finishes the splash, even when an earlier step threw.
 */
package de.cyrirex.medstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.network.HTTPPostHandler;
import de.cyrirex.medstar.ui.DisclaimerActivity;
import de.cyrirex.medstar.ui.HeloActivity;
import de.cyrirex.medstar.ui.HippaDisclaimerActivity;
import de.cyrirex.medstar.utils.NetworkHelper;
import de.cyrirex.medstar.utils.XmlHelper;

public class SplashScreenActivity extends Activity {
	final private static String TAG = "SplashScreenActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
        
        
		// If the package lookup fails, the label keeps its layout text.
		final TextView v =(TextView)findViewById(R.id.versionLabel);
      try{
  		v.setText( "Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName );
      }catch (PackageManager.NameNotFoundException e) {
    	  
      }
      
      

        if(NetworkHelper.haveInternet(this)){
        	if (!NetworkHelper.haveGPS(this)) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		// The dialog can't be dismissed by back; pressing Ok continues startup even
        		// without GPS.
        		builder.setMessage(getString(R.string.haveNoGPSToast))
        		.setCancelable(false)
        		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(final DialogInterface dialog, final int id) {
        				dialog.dismiss();
        				startNewThread();
        			}
        		});
        		final AlertDialog alert = builder.create();
        		
        		alert.show();
        	}else{
        		startNewThread();
        	}
        }else{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	final Activity activity = this;
    		// With no connection nothing is started; pressing Ok just closes the activity.
    		builder.setMessage(getString(R.string.haveNoInternetMsg))
    		.setCancelable(false)
    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			public void onClick(final DialogInterface dialog, final int id) {
    				dialog.dismiss();
    				activity.finish();
    			}
    		});
    		final AlertDialog alert = builder.create();
    		
    		alert.show();
        }
	}





	/**
	 * Network calls run on this separate thread rather than the UI thread.
	 */
	private void startNewThread() {
		final Thread welcomeThread = new Thread() {
        	
            int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();
                    
                    // getServer runs first so the service URL and the feed and document URLs are
                    // stored before the user-state and dispatch requests.
                    getServer();
                    updateUserState();

                    final MedStar ms = (MedStar)getApplication();
                    // One response is parsed four times: the dispatch value and the three channel
                    // flags.
                    String xmlDispatch = HTTPPostHandler.xmlStringForTask("getDispatch");
					Log.d("MAA",xmlDispatch);
                    ms.dispatch = XmlHelper.parseDispatch(xmlDispatch);
                    ms.useDispatchEmail = XmlHelper.parseUseDispatchEmail(xmlDispatch);
                    ms.useDispatchMessenger = XmlHelper.parseUseDispatchMessenger(xmlDispatch);
                    ms.useDispatchSMS = XmlHelper.parseUseDispatchSMS(xmlDispatch);

                        // Five sleeps of 100 ms keep the splash visible at least about 0.5 s after
                        // the network work.
                        while (wait < 500) {
                        sleep(100);
                        wait += 100;
                    }
                    
                } catch (final Exception e) {
                	Log.e(TAG, e.toString());
                } finally {
                	 // disclaimerKey true and hippaDisclaimerKey true opens HeloActivity; only
                	 // disclaimerKey true opens HippaDisclaimerActivity; a missing or false
                	 // disclaimerKey opens DisclaimerActivity.
                	 final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                	  if (settings.contains("disclaimerKey") && settings.getBoolean("disclaimerKey", false)) {
                		  if(settings.contains("hippaDisclaimerKey") && settings.getBoolean("hippaDisclaimerKey", false)) {
                              startActivity(new Intent(SplashScreenActivity.this,
                                      HeloActivity.class));
                		  }else{
                			  startActivity(new Intent(SplashScreenActivity.this,
                                      HippaDisclaimerActivity.class));
                		  }

                	  } else {
                          startActivity(new Intent(SplashScreenActivity.this,
                                  DisclaimerActivity.class));
                	  }

                    // Finishing removes the splash so back navigation doesn't return to it.
                    finish();
                    
                  }

            }
        };
        welcomeThread.start();
	}


	/**
	 * The response is parsed into the same User object the application holds, then persisted
	 * through saveUser.
	 */
	private void updateUserState() throws Exception{
    	MedStar ms = (MedStar)getApplication();
    	User user = ms.getCurrentUser();
    	String xml = HTTPPostHandler.getUserState(user);
    	XmlHelper.parseUserState(xml,user);
    	ms.saveUser();

    }

	/**
	 * A non-null service becomes serverURL via saveServer; a non-null server base builds both
	 * URLs, e.g. base "B/" gives "B/MedStar/feeds/". A null value leaves the earlier setting
	 * unchanged.
	 */
	private void getServer() throws Exception {
		MedStar ms = (MedStar)getApplication();
		String xml = HTTPPostHandler.getServer();
		String server = XmlHelper.parseServer(xml);
		String service = XmlHelper.parseService(xml);
		if(service!=null){
			ms.saveServer(service);
		}
		if(server!=null){
			ms.feedsUrl = server+"MedStar/feeds/";
			ms.docsUrl = server+"MedStarAndroidService/docService.php";
		}
    }

}
