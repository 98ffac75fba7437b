/*
 * Lists either leadership or business contacts fetched from the server. The "section" extra picks
 * the title and which web task starts when the screen is created. The task's XML reply is parsed
 * into the application's active contacts, and the adapter is then told to refresh. Tapping a row
 * dials a number, opens ContactsWebActivity, or stores the contact in ms.activeContact for
 * PersonActivity, depending on the contact's type.
 */
package de.cyrirex.medstar.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.adapters.ContactListAdapter;
import de.cyrirex.medstar.core.listeners.OnWebTaskCompleteListener;
import de.cyrirex.medstar.core.managers.WebTaskManager;
import de.cyrirex.medstar.core.tasks.WebTask;
import de.cyrirex.medstar.domains.ContactObject;
import de.cyrirex.medstar.enums.ContactTypes;
import de.cyrirex.medstar.enums.WebTasks;
import de.cyrirex.medstar.utils.CallHelper;
import de.cyrirex.medstar.utils.XmlHelper;

public class ContactListActivity extends Activity implements OnWebTaskCompleteListener {

	private static final String TAG = "ContactListActivity";
	private Activity activity;
	private ListView list;
	private MedStar ms;
	private ContactListAdapter adapter;
	private String section;

	private WebTaskManager manager = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feeds_list);

		activity = this;
		list = (ListView) findViewById(R.id.feeds_list);
		ms = (MedStar)activity.getApplication();

		Bundle extras = getIntent().getExtras();

		// The section extra must be present, since equalsIgnoreCase is later called on it.
		section = extras.getString("section");
		adapter = new ContactListAdapter(activity);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail text serves as the phone number for Phone contacts and as the address
				// for Web contacts.
				ContactObject co = (ContactObject)adapter.getItem(position);

				// We go into another window depending on the type of the ContactObject
				switch (co.getType()) { 
				case Phone:
					CallHelper.callTo(activity, co.getDetailText());
					break;
				case Web:
					Intent webIntent = new Intent(getBaseContext(), ContactsWebActivity.class);
					webIntent.putExtra("url", co.getDetailText());
					webIntent.putExtra("titleId", R.string.contactsWebTitle);
					startActivity(webIntent);
					break;
				case Person:
					// Remember the ContactObject that has been clicked
					ms.activeContact = co;
					Intent myIntent = new Intent(getBaseContext(), PersonActivity.class);
					startActivity(myIntent);
					break;
				}
			}
		});

		manager = new WebTaskManager(this);
		// "leadership" in any letter case selects leadership contacts, and every other value
		// selects business contacts.
		if (section.equalsIgnoreCase("leadership"))
		{
			setTitle(R.string.rowLeadershipTitle);
			manager.setupTask(new WebTask(activity, WebTasks.LeadershipContacts));
		}
		else 
		{
			setTitle(R.string.rowBusinessTitle);
			manager.setupTask(new WebTask(activity, WebTasks.BusinessContacts));
		}
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the manager's retained task over a configuration change.
		return (manager != null ? manager.retainTask() : null);
	}


	@Override
	public void onTaskComplete(WebTask task) {
		// A null task is reported as a network error, and a cancelled one only gets a toast while
		// the list keeps its current contents.
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					// Parse the result from the server and update our contact list
					ms.setActiveContacts(XmlHelper.parseContacts(task.get()));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.commonErrorText), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.networkErrorText), Toast.LENGTH_LONG).show();
		}
	}
}
