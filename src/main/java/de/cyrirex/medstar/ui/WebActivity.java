/*
 * Shows a web page inside the app, taking the title and the URL as string resource ids from the
 * intent's "titleId" and "urlId" extras. Page progress drives both a non-cancelable progress
 * dialog and the window's progress bar. The dialog closes when progress reaches 100 or before a
 * configuration change.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.cyrirex.medstar.R;

public class WebActivity extends Activity {

	private static final String TAG = "WebActivity";
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web);

		Bundle extras = getIntent().getExtras();
		// Both extras are read from the bundle, so the launching intent must carry extras, or
		// getExtras() returns null and this call fails.
		int titleId = extras.getInt("titleId");
		int urlId = extras.getInt("urlId");

		setTitle(titleId);

		WebView wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setSupportZoom(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
		progressDialog.setCancelable(false);

		final Activity webActivity = this;
		wv.setWebChromeClient(new WebChromeClient() {

		// Each callback shows the dialog and resets it before adding the new value, so it displays
		// the current percentage; the window bar runs from 0 to 10000, so progress 50 becomes
		// 5000.
		public void onProgressChanged(WebView view, int progress) {
			 progressDialog.show();
			 progressDialog.setProgress(0);
			 webActivity.setProgress(progress * 100);
			 progressDialog.incrementProgressBy(progress);
			 if (progress == 100 && progressDialog.isShowing())
				 progressDialog.dismiss();
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView rather than in an external browser.
				view.loadUrl(url);
				return false;
			}
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			      handler.cancel(); // Refuse pages with invalid SSL certificates
			  }
		});

		wv.loadUrl(getString(urlId));
		wv.bringToFront();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Closing the dialog here keeps it from staying attached to the window of the instance
		// being destroyed, and null means nothing is carried across.
		if (progressDialog != null)
			progressDialog.dismiss();
		
		return null;
	}
}
