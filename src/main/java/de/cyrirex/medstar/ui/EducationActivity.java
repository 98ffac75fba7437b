/*
 * Shows two education rows that each open WebActivity with a URL and a title string resource
 * picked by the row's tag. It also has the options menu used to move between the app's main
 * screens.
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

import de.cyrirex.medstar.R;

public class EducationActivity extends Activity {
	private TableRow htnRow;
	private TableRow emsRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.eduTitle);
		setContentView(R.layout.edu);

		htnRow = (TableRow) findViewById(R.id.htnRow);
		emsRow = (TableRow) findViewById(R.id.emsRow);

		htnRow.setOnClickListener(onClick);
		emsRow.setOnClickListener(onClick);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row's tag must be a numeric string: 0 selects the first education entry and 1
			// the second. Any other number starts WebActivity without extras.
			int tag = Integer.parseInt((String) v.getTag());

			Intent intent = new Intent(getBaseContext(), WebActivity.class);
			switch (tag) {
			case 0:
				// Resource ids are passed, not the text itself.
				intent.putExtra("urlId", R.string.edu1Url);
				intent.putExtra("titleId", R.string.edu1Title);
				break;
			case 1:
				intent.putExtra("urlId", R.string.edu2Url);
				intent.putExtra("titleId", R.string.edu2Title);
				break;
			}

			startActivity(intent);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Newer API levels than FROYO inflate main_menu_white, and older ones main_menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			getMenuInflater().inflate(R.menu.main_menu_white, menu);
		else
			getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;

		switch (item.getItemId()) {
		// Protocols and references open the same DocumentsActivity and differ only in the "type"
		// extra.
		case R.id.protocolsItem:
			intent = new Intent(this, DocumentsActivity.class);
			intent.putExtra("type", "protocol");
			startActivity(intent);
			break;
		case R.id.photoItem:
			startActivity(new Intent(this, CameraActivity.class));
			break;
		case R.id.heloItem:
			startActivity(new Intent(this, HeloActivity.class));
			break;
		case R.id.newsItem:
			startActivity(new Intent(this, NewsListActivity.class));
			break;
		case R.id.contactsItem:
			startActivity(new Intent(this, ContactsActivity.class));
			break;
		case R.id.referencesItem:
			intent = new Intent(this, DocumentsActivity.class);
			intent.putExtra("type", "reference");
			startActivity(intent);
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
			// Items not listed here are passed to the superclass.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
