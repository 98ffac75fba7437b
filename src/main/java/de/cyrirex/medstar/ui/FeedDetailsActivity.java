/*
 * Shows the active feed item stored in the application object in a WebView. The title comes from
 * the feed, and the page from feedsUrl plus the item's link. A modal horizontal progress dialog
 * follows page loading and closes at 100 percent.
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

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;

public class FeedDetailsActivity extends Activity {

	private static final String TAG = "FeedDetailsActivity";
	private ProgressDialog progressDialog;
	private WebView view;
	private MedStar ms;
	private Activity activity;
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web);
		ms = (MedStar) getApplication();
		setTitle(ms.activeFeed.getTitle());
		view = (WebView) findViewById(R.id.webview);
		this.activity = this;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		view.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressDialog.show();
				progressDialog.setProgress(0);

				// Activity.setProgress expects 0 to 10000, so the 0–100 percentage is multiplied
				// by 100; for example, 50 becomes 5000.
				FeedDetailsActivity.this.activity.setProgress(progress * 100);

				// The dialog was reset to 0 just before, so it now shows the current percentage.
				progressDialog.incrementProgressBy(progress);

				if (progress == 100 && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// refuse pages whose certificate cannot be verified
				handler.cancel();
			}
		});
		view.getSettings().setSupportZoom(true);

		view.loadUrl(ms.feedsUrl + ms.activeFeed.getLink());
		view.bringToFront();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The dialog is closed before the activity is torn down on a configuration change, and
		// nothing is retained.
		if (progressDialog != null)
			progressDialog.dismiss();

		return null;
	}

}
