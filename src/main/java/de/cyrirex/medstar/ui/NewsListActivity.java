/*
 * Shows the news feed list and fetches the feed through a web task when MedStar's updateFlag is
 * set. The task reports back through onTaskComplete, which parses the XML, stores the feeds in the
 * MedStar application and refreshes the FeedsAdapter. Tapping an item stores it as
 * MedStar.activeFeed and opens FeedDetailsActivity, which uses that shared field instead of an
 * intent extra. The task manager is handed over on configuration changes through
 * onRetainNonConfigurationInstance.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.adapters.FeedsAdapter;
import de.cyrirex.medstar.core.listeners.OnWebTaskCompleteListener;
import de.cyrirex.medstar.core.managers.WebTaskManager;
import de.cyrirex.medstar.core.tasks.WebTask;
import de.cyrirex.medstar.domains.FeedObject;
import de.cyrirex.medstar.enums.WebTasks;
import de.cyrirex.medstar.utils.XmlHelper;

public class NewsListActivity extends Activity implements OnWebTaskCompleteListener {
	private static final String TAG = "NewsListActivity";
	
    private ListView feedsList;
    private Activity activity;
    private MedStar ms;
    private FeedsAdapter adapter;
    
	private WebTaskManager manager = null;	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_list);
        activity = this;
        feedsList = (ListView)findViewById(R.id.feeds_list);
        setTitle(R.string.newsTitle);
    	
        // The application object is cast to MedStar, and it holds the shared feed list and the
        // selected feed.
        ms = (MedStar)activity.getApplication();
        // Without the flag no task is set up and manager stays null. The list then shows whatever
        // feeds MedStar already holds.
        if(ms.updateFlag) {
	        manager = new WebTaskManager(this);
			manager.setupTask(new WebTask(this, WebTasks.Feeds));
        }

		feedsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The selection goes into shared application state, so the details screen has to
				// be started after this assignment.
				ms.activeFeed = (FeedObject) feedsList.getAdapter().getItem(index);
				// Items with an empty link get a "content not found" toast and do not open.
				if(!(ms.activeFeed.getLink().length() > 0)){
					Toast.makeText(
							activity, 
							getString(R.string.contentNotFoundText), 
							Toast.LENGTH_LONG)
						.show();
				} else {				
					Intent intent = new Intent(getBaseContext(), FeedDetailsActivity.class);
			        startActivity(intent); 			
				}
			}
		  });
		
		adapter = new FeedsAdapter(activity);
		feedsList.setAdapter(adapter);
	}
	  
	@Override
	public Object onRetainNonConfigurationInstance() {
		if(manager != null) {
			return manager.retainTask();
		} else {
			return null;
		}
	}
	  

/* Web task methods */
	@Override
	public void onTaskComplete(WebTask task) {
		// There are three outcomes. A null task means a network error, a cancelled task shows the
		// cancelled toast, and otherwise the result is parsed.
		if(task != null) {
			if (task.isCancelled()) {
				Toast.makeText(activity, activity.getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try{
					// get() returns the downloaded XML. Any exception from get, from parsing or
					// from the refresh ends in the generic error toast, and the feeds are left as
					// they were.
					String xml = task.get();
					ms.setFeeds(XmlHelper.parseFeeds(xml));
					adapter.notifyDataSetChanged();
				} catch(Exception e) {
					Toast.makeText(
							activity, 
							getString(R.string.commonErrorText), 
							Toast.LENGTH_LONG)
		    			.show();
				}
			}
		} else {
			Toast.makeText(
					activity, 
					getString(R.string.networkErrorText), 
					Toast.LENGTH_LONG)
    			.show();
		}
	}
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
         
         // Uses the same menu choice by SDK level as the other screens: white above Froyo, plain
         // otherwise.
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
        // There is no newsItem case because this is that screen. Ids not listed go to the default
        // handling.
        switch (item.getItemId()) {
           case R.id.heloItem:
              Intent i = new Intent(this, HeloActivity.class);
              startActivity(i);
              break;
           case R.id.photoItem:
        	   Intent photo = new Intent(this, CameraActivity.class);
        	   startActivity(photo);
        	break;
           case R.id.referencesItem:
              // The "type" extra is what separates references from protocols, since both open
              // DocumentsActivity.
              Intent references = new Intent(this, DocumentsActivity.class);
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
           case R.id.messagesItem:
              Intent messages = new Intent(this, MAMessagesActivity.class);
              startActivity(messages);
              break;
           default:
              handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }//onOptionsItemSelected

}
