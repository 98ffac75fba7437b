/*
 * Shows the user's position on a map with a resolved address, and lets them send that position by
 * SMS, the in-app messenger or email. onStart picks the best enabled provider for the
 * fine-accuracy criteria, fills the view from its last known fix and subscribes to updates; onStop
 * unsubscribes. Each non-null fix is stored in the shared application state and, unless a lookup
 * is already running, starts an Addresses web task through the manager. onTaskComplete then writes
 * the address, places the marker and shows the coordinates. The send buttons read the same stored
 * location and the last address, so anything sent before the first lookup finishes carries an
 * empty address string.
 */
package de.cyrirex.medstar.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.core.listeners.OnWebTaskCompleteListener;
import de.cyrirex.medstar.core.managers.WebTaskManager;
import de.cyrirex.medstar.core.tasks.WebTask;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.WarningMessage;
import de.cyrirex.medstar.enums.WebTasks;
import de.cyrirex.medstar.utils.ConvertHelper;
import de.cyrirex.medstar.utils.MessageHelper;

public class GPSActionActivity extends Activity implements OnWebTaskCompleteListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = GPSActionActivity.class.getSimpleName();
	
	/**
	 * Kept as a plain Activity reference so the anonymous click listeners can use it as the
	 * context for toasts and dialogs.
	 */
	private Activity activity;

	/**
	 * Runs one web task at a time: isWorking keeps a new fix from starting a second lookup, and
	 * retainTask hands the running task over a configuration change.
	 */
	private WebTaskManager manager = null;
	private GoogleMap map;
	private MedStar state;	
	private TextView tvLocation;
	private TextView tvAddress;	
	/**
	 * Null until the first lookup completes; refreshView uses this to choose between adding the
	 * marker at zoom 15 and only moving it.
	 */
	private Marker currentPosition;
	private LocationManager locationManager;
	/**
	 * Last address text from a completed lookup, possibly empty; it goes into the SMS and mail
	 * bodies.
	 */
	private String address = "";
	private Criteria criteria;
	private ImageButton mailBtn;
	private ImageButton smsBtn;
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);				
	    setContentView(R.layout.gps_map);
	    state = (MedStar) getApplication();			
	    this.setTitle(R.string.gpsTitle);
	    
		activity = this;
        manager = new WebTaskManager(activity);
        
        mailBtn = (ImageButton) this.findViewById(R.id.mailBtn);
        smsBtn = (ImageButton) this.findViewById(R.id.smsBtn);
        
        mailBtn.setOnClickListener(onMailBtnClick);
        smsBtn.setOnClickListener(onSmsBtnClick);
        
	    tvLocation = (TextView) findViewById(R.id.tvLocation);
	    tvAddress = (TextView) findViewById(R.id.tvAddress);
	    
	    // Get the location manager
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
	    // Define the criteria used to select the location provider.
	    criteria = new Criteria();
	    // getBestProvider in onStart passes enabledOnly true, so these settings only rank
	    // providers that are currently switched on.
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);
	    criteria.setCostAllowed(true);
	    criteria.setPowerRequirement(Criteria.POWER_MEDIUM);   
	       
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_view)).getMap();

		MedStar ms = (MedStar)this.getApplication();
		// The app flags are read once here, so a flag changed while this screen is open takes
		// effect only when it is created again.
		mailBtn.setVisibility((ms.useDispatchEmail) ? View.VISIBLE : View.GONE);
		smsBtn.setVisibility((ms.useDispatchSMS) ? View.VISIBLE : View.GONE);
		
    }
    	
	@Override
	public void onStart() {
		// The last known fix fills the fields at once instead of waiting for the first update;
		// updates are then requested every 100 ms or 10 m at the most.
		super.onStart();	
        
	    // Get the location provider that best matches the criteria
	    String provider = locationManager.getBestProvider(criteria, true);
	        
	    // Get the last known location using the provider.
	    // With every provider off there is none, and no location.
	    Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
	    
	    // Initialize the location fields
	    updateWithNewLocation(location);
	                    
	    // Set up the listener for location updates.
	    if (provider != null)
	        locationManager.requestLocationUpdates(provider, 100, 10, locationListener);	    
	}
	
	@Override
	public void onStop() {
		super.onStop();
	    // Pairs with the request in onStart, so fixes stop arriving while the screen is not
	    // visible and resume on the next start.
	    locationManager.removeUpdates(locationListener);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running web task to the recreated activity after a configuration change, or
		// null when there is no manager.
		return this.manager != null ? this.manager.retainTask() : null;
	}	
	
    private LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	        updateWithNewLocation(location);
	    }

	    public void onProviderDisabled(String provider){
	        // Only the text fields switch to not-found; the stored location, marker and map stay
	        // as they were.
	        updateWithNewLocation(null);
	    }

	    // Enabling a provider and status changes are ignored; only fixes and disabling affect the
	    // screen.
	    public void onProviderEnabled(String provider){ 
	        
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras){ 

	    }
    };	
		
    /**
     * Fixes that arrive while a lookup runs only replace the stored location, which refreshView
     * and the coordinate text read when that lookup completes.
     */
    private void updateWithNewLocation(Location location) {	
	    if (location != null) {    	
	    	state.setUserLocation(location);	    	

			if (!this.manager.isWorking()) {
				this.manager.setupTask(new WebTask(this.activity, WebTasks.Addresses));
			}
			
	    } else {    
	    	// A missing fix leaves the map and marker untouched.
	    	tvLocation.setText(getString(R.string.locationNotFoundText));
			tvAddress.setText(getString(R.string.addressNotFoundText));
	    }        	
			
	}
	
    /**
     * Needs a stored location; it is called only from onTaskComplete, and a lookup is started only
     * after a non-null fix has been stored. Later calls keep the zoom the user chose.
     */
    private void refreshView(){
    	Location location = state.getUserLocation();    	
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());        
        if (currentPosition == null)
        {
        	currentPosition = map.addMarker(new MarkerOptions().position(ll));
        	map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll,15));
        }
        else
        {
        	currentPosition.setPosition(ll);
        	map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, map.getCameraPosition().zoom));
        }     	    	
    }
    
	/**
	 * A null task is reported as a network error and a cancelled one as cancelled; otherwise the
	 * address result drives the screen refresh.
	 */
	@Override
	public void onTaskComplete(WebTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, this.getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {

					// Any exception from get, from setting the texts or from refreshView ends in
					// the generic error toast.
					address = task.get();
					// An empty result shows the not-found text, but the empty string is still kept
					// for the message bodies.
					if (address.length() > 0) {
				    	tvAddress.setText(address);				    	
					} else {
						tvAddress.setText(R.string.addressNotFoundText);
					}
					refreshView();
			        tvLocation.setText(ConvertHelper.strCoord(state.getUserLocation(), false));
					
				} catch (Exception e) {

					Toast.makeText(this, getString(R.string.commonErrorText), Toast.LENGTH_LONG).show();

				}

			}
		} else {
			Toast.makeText(this, getString(R.string.networkErrorText), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The user's state decides the outcome: pending and blocked show toasts and unknown shows the
	 * registration dialog. Only a granted user with GPS access sends, and without a stored
	 * location the tap does nothing.
	 */
	private OnClickListener onSmsBtnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			
			User user = state.getCurrentUser();
    		MedStar ms = (MedStar) getApplication();

			switch (user.getState()) {
			case UserStatePending:
				Toast.makeText(activity, activity.getString(R.string.pendingMessage), Toast.LENGTH_LONG).show();
				break;				
			case UserStateGranted:
				if (user.isGPSAccessGranted()) {					
					if (state.getUserLocation() != null) {
						String nm = getString(R.string.smsNumber);
						String text = ConvertHelper.smsBody(state.getUserLocation(), address);						
												
						// The messenger path passes the text as the MESSAGE extra; otherwise the
						// system SMS app is opened with the number from resources.
						if (ms.useDispatchMessenger) {
							Intent maIntent = new Intent(getBaseContext(), MAMessageActivity.class);
					        maIntent.putExtra("MESSAGE", text);
					        startActivity(maIntent);		
						} else {
							Intent smsIntent = new Intent(Intent.ACTION_VIEW);
							smsIntent.setType("vnd.android-dir/mms-sms");
							smsIntent.putExtra("address", nm);
							smsIntent.putExtra("sms_body", text);
							// startActivity throws when no app handles the intent; the catch turns
							// that into the not-configured toast.
							try {
							   startActivity(smsIntent);	
							} catch (Exception e) {
								Toast.makeText(activity, activity.getString(R.string.smsNotConfigured), Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.accessGrantedNoRole), Toast.LENGTH_LONG).show();
				}
				break;				
			case UserStateBlocked:
				Toast.makeText(activity, activity.getString(R.string.blockedMessage), Toast.LENGTH_LONG).show();
				break;				
			case UserStateUnknown:				
				MessageHelper.showDialog(WarningMessage.RegisterForGPS, activity);	
				break;
			}
				
		}
		
	};
	
	/**
	 * Applies the same user-state rules as the SMS button, then offers an HTML-typed send to the
	 * recipient from resources through a chooser.
	 */
	private OnClickListener onMailBtnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {		
			
			User user = state.getCurrentUser();
			
			switch (user.getState()) {
			case UserStatePending:
				Toast.makeText(activity, activity.getString(R.string.pendingMessage), Toast.LENGTH_LONG).show();
				break;				
			case UserStateGranted:
				if (user.isGPSAccessGranted()) {
					if (state.getUserLocation() != null) {						
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/html");									
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, GPSActionActivity.this.getString(R.string.heloSubject));		
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ConvertHelper.mailBody(state.getUserLocation(), address));
						String[] mails = {GPSActionActivity.this.getString(R.string.ecgMail)};
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mails);								
						try {
							GPSActionActivity.this.startActivity(Intent.createChooser(emailIntent, "Email:"));
			            } catch (Exception e) {
							// Reached when no mail app can take the chooser intent.
							Toast.makeText(activity, activity.getString(R.string.mailNotConfigured), Toast.LENGTH_LONG).show();
			            }
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.accessGrantedNoRole), Toast.LENGTH_LONG).show();
				}
				break;				
			case UserStateBlocked:
				Toast.makeText(activity, activity.getString(R.string.blockedMessage), Toast.LENGTH_LONG).show();
				break;				
			case UserStateUnknown:				
				MessageHelper.showDialog(WarningMessage.RegisterForGPS, activity);	
				break;
			}
				
		}
		
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		super.onCreateOptionsMenu(menu);
		
		// Devices newer than Froyo get the white menu variant, older ones the default menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			this.getMenuInflater().inflate(R.menu.main_menu_white, menu);
		else
			this.getMenuInflater().inflate(R.menu.main_menu, menu);		
		
		return true;
	}
	
	/**
	 * Each known item opens its screen and reports the event handled. References and protocols
	 * both open DocumentsActivity and differ only in the type extra. Unknown items go to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    case R.id.photoItem:
	    	GPSActionActivity.this.startActivity(new Intent(this, CameraActivity.class));  
	    	break;
	    case R.id.referencesItem:
	    	{
	    		Intent intent = new Intent(this, DocumentsActivity.class);
		    	intent.putExtra("type", "reference");
		    	GPSActionActivity.this.startActivity(intent);		
	    	}
	    	break;
	    case R.id.eduItem:
			GPSActionActivity.this.startActivity(new Intent(this, EducationActivity.class));  
	    	break;
	    case R.id.contactsItem:
			GPSActionActivity.this.startActivity(new Intent(this, ContactsActivity.class));  
	    	break;	    	
	    case R.id.newsItem:
			GPSActionActivity.this.startActivity(new Intent(this, NewsListActivity.class));  
	    	break;
	    case R.id.protocolsItem:
	    	{
	    		Intent intent = new Intent(this, DocumentsActivity.class);
		    	intent.putExtra("type", "protocol");
		    	GPSActionActivity.this.startActivity(intent);		
	    	}
	    	break;
	    case R.id.aboutItem:
	    	startActivity(new Intent(this, AboutActivity.class));
	    	break;
	    case R.id.aboutAppItem:
	    	startActivity(new Intent(this, AboutAppActivity.class));
	    	break;
	    case R.id.messagesItem:
	    	startActivity(new Intent(this, MAMessagesActivity.class));
	    	break;
	    case R.id.heloItem:
	    	startActivity(new Intent(this, HeloActivity.class));
	    	break;	    	
	    default:
			return super.onOptionsItemSelected(item);
	    }
	    
		return true;	    

	}	

}
