/*
 * Offers three contact rows and the shared app menu. The dispatch row calls a number held on the
 * application object. The leadership and business rows open ContactListActivity with a section
 * extra naming that group.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.ui.contacts.ContactListActivity;
import de.cyrirex.medstar.utils.CallHelper;

public class ContactsActivity extends Activity {

	private TableRow rowDispatch;
	private TableRow rowLeadership;
	private TableRow rowBusiness;
	/**
	 * Set to this in onCreate, so the listener, which is created as a field initializer, can reach
	 * the activity; it is non-null by the time any row is clicked.
	 */
	private Activity activity;

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row tags are numeric strings; a tag other than 0, 1 or 2 matches no case and does
			// nothing.
			int tag = Integer.parseInt((String) v.getTag());
			switch (tag) {
			case 0:
				MedStar ms = (MedStar) activity.getApplication();
				// An unset or empty dispatch number gives the generic error toast instead of
				// starting a call.
				if (ms.dispatch != null && ms.dispatch.length() > 0)
					CallHelper.callTo(activity, ms.dispatch);
				else
					Toast.makeText(activity,
							getString(R.string.commonErrorText),
							Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Intent intent = new Intent(getBaseContext(),
						ContactListActivity.class);
				intent.putExtra("section", "leadership");
				startActivity(intent);
				break;
			case 2:
				// intent is declared under case 1, but a switch body is a single scope, so case 2
				// can assign it without redeclaring it. It still needs its own assignment here,
				// because case 1's assignment does not run on this path.
				intent = new Intent(getBaseContext(),
						ContactListActivity.class);
				intent.putExtra("section", "business");
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.contactsTitle);
		this.setContentView(R.layout.contacts);

		activity = this;

		rowDispatch = (TableRow) this.findViewById(R.id.rowDispatch);
		rowLeadership = (TableRow) this.findViewById(R.id.rowLeadership);
		rowBusiness = (TableRow) this.findViewById(R.id.rowBusiness);

		rowDispatch.setOnClickListener(onClick);
		rowLeadership.setOnClickListener(onClick);
		rowBusiness.setOnClickListener(onClick);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int sdkVersion = Build.VERSION.SDK_INT;

		if (sdkVersion > Build.VERSION_CODES.FROYO)
			getMenuInflater().inflate(R.menu.main_menu_white, menu);
		else
			getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;

		// Routes menu items like the other screens; this screen's own contacts item has no case
		// and falls to the superclass.
		switch (item.getItemId()) {
		case R.id.photoItem:
			i = new Intent(this, CameraActivity.class);
			startActivity(i);
			break;
		case R.id.protocolsItem:
			i = new Intent(this, DocumentsActivity.class);
			i.putExtra("type", "protocol");
			startActivity(i);
			break;
		case R.id.heloItem:
			i = new Intent(this, HeloActivity.class);
			startActivity(i);
			break;
		case R.id.eduItem:
			i = new Intent(this, EducationActivity.class);
			startActivity(i);
			break;
		case R.id.referencesItem:
			i = new Intent(this, DocumentsActivity.class);
			i.putExtra("type", "reference");
			startActivity(i);
			break;
		case R.id.messagesItem:
			i = new Intent(this, MAMessagesActivity.class);
			startActivity(i);
			break;
		case R.id.newsItem:
			i = new Intent(this, NewsListActivity.class);
			startActivity(i);
			break;
		case R.id.aboutItem:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.aboutAppItem:
			i = new Intent(this, AboutAppActivity.class);
			startActivity(i);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
