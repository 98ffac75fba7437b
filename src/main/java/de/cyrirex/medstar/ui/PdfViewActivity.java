/*
 * Loads an address into a WebView with zoom allowed; the tests pass the document service URL with
 * task=getDocument and the file id.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import de.cyrirex.medstar.R;

/**
 * Shows the document at the address in the "pdfUrl" extra, for devices without a PDF viewer.
 */
public class PdfViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		WebView wv = (WebView) findViewById(R.id.webview);
		wv.getSettings().setSupportZoom(true);
		// The extra is loaded as given, with no check of its form.
		wv.loadUrl(getIntent().getStringExtra("pdfUrl"));
	}
}
