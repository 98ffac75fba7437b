/*
 * Loads the page named by the aboutAppUrl string into a zoomable WebView and shows load progress
 * in a non-cancelable horizontal ProgressDialog, next to the same app menu as the other screens.
 * The WebChromeClient's progress callback drives the dialog and closes it at 100. The dialog is
 * also dismissed when the activity is torn down for a configuration change.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import de.cyrirex.medstar.R;

public class AboutAppActivity extends Activity {
	private ProgressDialog progressDialog;

	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.web);
		this.setTitle(R.string.aboutAppTitle);

		WebView webView = (WebView) this.findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);

		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setCancelable(false);
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Each callback shows the dialog, resets it to 0 and adds the new value, so the
				// dialog displays the reported progress directly: a report of 40 shows 40. At 100
				// the dialog is dismissed if it is still showing.
				progressDialog.show();
				progressDialog.setProgress(0);
				activity.setProgress(progress * 1000);
				progressDialog.incrementProgressBy(progress);
				if (progress == 100 && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});

		webView.loadUrl(getString(R.string.aboutAppUrl));
		webView.bringToFront();
	}

	/**
	 * Dismissing here keeps a showing dialog from outliving the window it belongs to; returning
	 * null means nothing is carried to the next instance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		return null;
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

		// Routes menu items the same way as the about screen, with the about item in place of this
		// screen's own. This screen's own item falls to the superclass like any unmatched id.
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
		case R.id.aboutItem:
			i = new Intent(this, AboutActivity.class);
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
