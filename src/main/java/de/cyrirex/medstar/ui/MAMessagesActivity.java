/*
 * Lists the current user's message threads and opens the chosen one in MAMessageActivity. The list
 * starts empty, and the getUserThreads callback fills the adapter with raw JSONObject items. Each
 * row shows the thread's date and message count. onResume sends a user with a stale session to the
 * login screen. The options menu starts the other screens of the app.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientMessagesResponseHandler;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAMessagesActivity extends ListActivity {
	private ArrayAdapter<JSONObject> messagesAdapter;
	
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.messages_user);
    		MedStar ms = MedStar.getInstance();
    		ms.updateUserId();
    		
    		final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    		
    		// Stores whole JSON thread objects. getView draws each one into message_item itself
    		// instead of relying on ArrayAdapter's toString display.
    		messagesAdapter = new ArrayAdapter<JSONObject>(MAMessagesActivity.this, R.layout.message_item, list) {
    			@Override
    			public View getView(int position, View convertView, ViewGroup parent) {
    				View row = convertView;
    				if(row == null) {
    					// Inflates only when no recycled row is passed in.
    					row = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.message_item, parent, false);
    				}
    			
    				JSONObject ob = getItem(position);

    				try {
    				    // The timestamp is in seconds, so it is multiplied by 1000 for Date.
    				    Date d = new Date(ob.getLong("timestamp") * 1000);
    				    
    				    Calendar c = Calendar.getInstance();
    				    c.setTime(d);
    				    
    				    int month = c.get(Calendar.MONTH);
    				    
	    				TextView tv = (TextView)row.findViewById(R.id.messagesTextView);
	    				// Calendar.MONTH is zero-based and matches the index into getMonths(), so
	    				// 2 selects the third month name. The result reads like "March 5, <year>"
	    				// in the default locale.
	    				tv.setText(new StringBuilder(new DateFormatSymbols().getMonths()[month]).append(" ").append(c.get(Calendar.DAY_OF_MONTH))
	    						.append(", ").append(c.get(Calendar.YEAR)).toString());
	    				
	    				TextView count = (TextView)row.findViewById(R.id.messagesTextViewCount);
	    				count.setText("Messages: " + ob.getInt("messages_count"));
    				} catch (JSONException e) {
    				} catch (Exception e) {
    				}
    				
    				// When reading the JSON fails, the row is returned untouched, so a recycled
    				// row keeps whatever it showed before.
    				return row;
    			}
    		};
    		
    		setListAdapter(messagesAdapter);
    		
    		final int userId = MedStar.getInstance().getUserID();
    		
    		// Integer.MIN_VALUE is treated as "no user id", and in that case no threads are
    		// requested.
    		if(userId != Integer.MIN_VALUE) {
	    		MAMessagesAPIClient.getUserThreads(userId, new MAMessagesAPIClientMessagesResponseHandler() {
					
					@Override
					public void gotMessages(JSONArray messages) {
						// Clearing first makes each response replace the list instead of adding to
						// it.
						messagesAdapter.clear();
						for(int i = 0; i < messages.length(); i++) {
							try {
								// Entries that are not JSON objects are skipped, and the rest are
								// still added.
								messagesAdapter.add(messages.getJSONObject(i));
							} catch (JSONException e) {
							}
						}
						
						messagesAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void failure() {
					}
				});
    		}

	  }
	  
	@Override
	protected void onResume() {
		super.onResume();
		
		MedStar ms = MedStar.getInstance();

    	Date lastLoggedInTime = ms.getLastLoggedInTime();
    	if((lastLoggedInTime == null || lastLoggedInTime.before(new Date(System.currentTimeMillis() - 10*60*1000))) // if not logged in, or the session expired
    														 && (ms.getCurrentUser().getMail() != null && ms.getCurrentUser().getMail().length() > 0)) { // and we have a user
    		Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
    	}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Passes the thread's "id" as MESSAGE_ID. If the item has no integer id, nothing opens.
		final JSONObject ob = messagesAdapter.getItem(position);
		
		try {
			final Intent intent = new Intent(getBaseContext(), MAMessageActivity.class);
			intent.putExtra("MESSAGE_ID", ob.getInt("id"));
			startActivity(intent);
		} catch (JSONException e) {
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
         // Devices newer than Froyo get the white menu resource, and older ones get the plain one.
         if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
	         MenuInflater inflater = getMenuInflater();
	         inflater.inflate(R.menu.main_menu_white, menu);
         }
         else {
        	 MenuInflater inflater = getMenuInflater();
	         inflater.inflate(R.menu.main_menu, menu);
         }
         return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.messagesItem:
			// Starts a new instance of this same screen, which loads the thread list again.
			Intent messages = new Intent(this, MAMessagesActivity.class);
			startActivity(messages);
			break;
			
		case R.id.photoItem:
			Intent photo = new Intent(this, CameraActivity.class);
			startActivity(photo);
			break;

		case R.id.referencesItem:
			Intent references = new Intent(this, DocumentsActivity.class);
			// References and protocols both open DocumentsActivity. The "type" extra is the only
			// thing that tells them apart.
			references.putExtra("type", "reference");
			startActivity(references);
			break;

		case R.id.eduItem:
			Intent education = new Intent(this, EducationActivity.class);
			startActivity(education);
			break;

		case R.id.contactsItem:
			Intent contacts = new Intent(this, ContactsActivity.class);
			startActivity(contacts);
			break;
			
		case R.id.newsItem:
			Intent newsList = new Intent(this, NewsListActivity.class);
			startActivity(newsList);
			break;
			
		case R.id.protocolsItem:
			Intent protocols = new Intent(this, DocumentsActivity.class);
			protocols.putExtra("type", "protocol");
			startActivity(protocols);
			break;
			
		case R.id.aboutItem:
			Intent aboutMedicopter = new Intent(this, AboutActivity.class);
			startActivity(aboutMedicopter);
			break;
			
		case R.id.aboutAppItem:
			Intent about = new Intent(this, AboutAppActivity.class);
			startActivity(about);
			break;

		case R.id.heloItem:
			Intent helo = new Intent(this, HeloActivity.class);
			startActivity(helo);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
