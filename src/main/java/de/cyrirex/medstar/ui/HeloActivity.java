/*
 * Entry screen that shows whether GPS is on and, on tap, opens the GPS action screen.
 * handleGpsAccess restyles the continue label in both onCreate and onResume, so switching GPS on
 * elsewhere shows when the user returns. For a granted user with GPS access, onResume asks the
 * messages API whether a password exists and opens password creation when it does not.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientHasPasswordResponseHandler;
import de.cyrirex.medstar.utils.NetworkHelper;

public class HeloActivity extends Activity {
	
	@SuppressWarnings("unused")
	private static final String TAG = HeloActivity.class.getSimpleName();	
	
    private TextView tvContinue;

    Context context;
    
    /**
     * Opens the GPS screen whatever the GPS state; the label only warns.
     */
    OnClickListener onClick = new OnClickListener() {
    	
    	@Override
    	public void onClick(View v) {
    		
    		HeloActivity.this.startActivity(new Intent(HeloActivity.this.getBaseContext(), GPSActionActivity.class));

    	}

    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.helo);  
        this.setTitle(R.string.heloTitle);
        tvContinue = (TextView) findViewById(R.id.tvContinue);
		
        tvContinue.setOnClickListener(onClick);

		handleGpsAccess();

		context = getApplicationContext();
		
    }


    @Override
	protected void onResume() {
    	super.onResume();

        handleGpsAccess();
    	
    	MedStar ms = (MedStar) getApplication();
    	
    	User user = ms.getCurrentUser();

    	// The password check and label change run only when the application has a current user.
    	if(user != null){
    		tvContinue.setText("Continue");
    		switch (user.getState()) {
        	case UserStateGranted:
        		if (user.isGPSAccessGranted()) {
        			// An API failure is ignored, leaving the user on this screen; only a false
        			// answer redirects.
        			MAMessagesAPIClient.hasPassword(user.getMail(), new MAMessagesAPIClientHasPasswordResponseHandler() {
						
						@Override
						public void failure() {
						}
						
						@Override
						public void hasPassword(Boolean hasPassword) {
							if(!hasPassword){
								HeloActivity.this.startActivity(new Intent(HeloActivity.this, CreatePasswordActivity.class));
							}
						}
					});
        		}
        		break;
			default:
				break;
        	}
    	}
    }


	/**
	 * With GPS on, the label reads continue in black, right-aligned at size 18; otherwise it shows
	 * the not-activated warning in red, left-aligned at size 14.
	 */
	private void handleGpsAccess() {
        if (NetworkHelper.haveGPS(this)) {
            tvContinue.setTextColor(Color.BLACK);
            tvContinue.setGravity(Gravity.RIGHT);
            tvContinue.setTextSize(18);
            tvContinue.setText(R.string.continueText);
        } else {            
            tvContinue.setTextColor(Color.RED);
            tvContinue.setGravity(Gravity.LEFT);
            tvContinue.setTextSize(14);
            tvContinue.setText(R.string.gpsNotActivatedText);
        }
    }    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		super.onCreateOptionsMenu(menu);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			this.getMenuInflater().inflate(R.menu.main_menu_white, menu);
		else
			this.getMenuInflater().inflate(R.menu.main_menu, menu);		
		
		return true;
	}
	
	/**
	 * Same menu handling as the GPS screen, without an entry for this screen itself.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    case R.id.photoItem:
	    	HeloActivity.this.startActivity(new Intent(this, CameraActivity.class));  
	    	break;
	    case R.id.referencesItem:
	    	{
	    		Intent intent = new Intent(this, DocumentsActivity.class);
		    	intent.putExtra("type", "reference");
		    	HeloActivity.this.startActivity(intent);		
	    	}
	    	break;
	    case R.id.eduItem:
	    	HeloActivity.this.startActivity(new Intent(this, EducationActivity.class));  
	    	break;
	    case R.id.contactsItem:
	    	HeloActivity.this.startActivity(new Intent(this, ContactsActivity.class));  
	    	break;	    	
	    case R.id.newsItem:
	    	HeloActivity.this.startActivity(new Intent(this, NewsListActivity.class));  
	    	break;
	    case R.id.protocolsItem:
	    	{
	    		Intent intent = new Intent(this, DocumentsActivity.class);
		    	intent.putExtra("type", "protocol");
		    	HeloActivity.this.startActivity(intent);		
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
	    	
	    default:
			return super.onOptionsItemSelected(item);
	    }
	    
		return true;	    

	}
	
}
