/*
 * Shows five information rows that each open a bundled PDF in an external viewer, alongside the
 * shared app menu. A row tap maps its tag to an asset path and hands a PDFTask for that path to
 * the PDFTaskManager built in onCreate. The manager then calls back into onTaskComplete, which
 * either reports a cancel or failure by toast or starts a viewer on the Uri the task produced.
 * Across a configuration change, whatever the manager's retainTask returns is handed to the
 * platform as the retained instance.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.core.listeners.OnPDFTaskCompleteListener;
import de.cyrirex.medstar.core.managers.PDFTaskManager;
import de.cyrirex.medstar.core.tasks.PDFTask;
import de.cyrirex.medstar.utils.AssetsHelper;

import java.util.concurrent.ExecutionException;

public class AboutActivity extends Activity implements
		OnPDFTaskCompleteListener {
	private PDFTaskManager manager;
	private TableRow ccRow;
	private TableRow piRow;
	private TableRow siRow;
	private TableRow fwiRow;
	private TableRow ptiRow;

	/**
	 * One listener serves all five rows. Each row's tag is a numeric string, so a tag that is not
	 * a number makes parseInt throw, and the values 0 through 4 select the asset path below.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = Integer.parseInt((String) v.getTag());
			String path = "";
			switch (tag) {
			case 0:
				path = "about/MedStar Communication Center Information.pdf";
				break;
			case 1:
				path = "about/MedStar Program Information.pdf";
				break;
			case 2:
				path = "about/MedStar Safety Information.pdf";
				break;
			case 3:
				path = "about/Fixed Wing Information.pdf";
				break;
			case 4:
				path = "about/Perinatal Team Information.pdf";
				break;
			}
			manager.setupTask(new PDFTask(path));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.aboutAppTitle);
		this.setContentView(R.layout.about);

		// Hands the application object to AssetsHelper before the manager and any task exist.
		AssetsHelper.setState((MedStar) getApplication());

		this.manager = new PDFTaskManager(this);

		this.ccRow = (TableRow) this.findViewById(R.id.ccRow);
		this.piRow = (TableRow) this.findViewById(R.id.piRow);
		this.siRow = (TableRow) this.findViewById(R.id.siRow);
		this.fwiRow = (TableRow) this.findViewById(R.id.fwiRow);
		this.ptiRow = (TableRow) this.findViewById(R.id.ptiRow);

		this.ccRow.setOnClickListener(this.onClick);
		this.piRow.setOnClickListener(this.onClick);
		this.siRow.setOnClickListener(this.onClick);
		this.fwiRow.setOnClickListener(this.onClick);
		this.ptiRow.setOnClickListener(this.onClick);
	}

	/**
	 * The platform keeps whatever the manager's retainTask returns for the next instance after a
	 * rotation or similar change; without a manager nothing is retained.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		Object retained = null;

		if (this.manager != null)
			retained = this.manager.retainTask();

		return retained;
	}

	@Override
	public void onTaskComplete(PDFTask task) {
		// A null task is reported as a network error and a cancelled one by a long toast; only a
		// finished task is opened.
		if (task != null) {
			if (task.isCancelled())
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_LONG).show();
			else {
				try {
					// get() yields the file's content Uri. Both of its checked exceptions show the same
					// generic error.
					Uri path = task.get();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					// The read-grant flag lets the chosen viewer open the Uri without holding its
					// own permission for it. An ActivityNotFoundException below means no installed
					// app handles application/pdf.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, getString(R.string.noPDFText),
							Toast.LENGTH_SHORT).show();
				} catch (InterruptedException e) {
					Toast.makeText(this, getString(R.string.commonErrorText),
							Toast.LENGTH_SHORT).show();
				} catch (ExecutionException e) {
					Toast.makeText(this, getString(R.string.commonErrorText),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else
			Toast.makeText(this, getString(R.string.networkErrorText),
					Toast.LENGTH_SHORT).show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int sdkVersion = Build.VERSION.SDK_INT;

		// Devices newer than Froyo (API 8) get the white menu variant; older ones get the default
		// menu.
		if (sdkVersion > Build.VERSION_CODES.FROYO)
			getMenuInflater().inflate(R.menu.main_menu_white, menu);
		else
			getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;

		// Each item starts its screen, and DocumentsActivity receives a type extra of either
		// reference or protocol. This screen's own about item has no case, so it and any other
		// unmatched id return the superclass result.
		switch (item.getItemId()) {
		case R.id.photoItem:
			i = new Intent(this, CameraActivity.class);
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
		case R.id.protocolsItem:
			i = new Intent(this, DocumentsActivity.class);
			i.putExtra("type", "protocol");
			startActivity(i);
			break;
		case R.id.contactsItem:
			i = new Intent(this, ContactsActivity.class);
			startActivity(i);
			break;
		case R.id.aboutAppItem:
			i = new Intent(this, AboutAppActivity.class);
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
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
