/*
 * Lets the user photograph an ECG with the device's camera app and then mail the picture. Tapping
 * the text view starts an image capture into a fixed file on external storage and remembers that
 * file's Uri in outputFileUri. The Uri is saved and restored with the instance state, so
 * onActivityResult still has it if this activity was recreated in the meantime. The result then
 * opens an email chooser with the image attached.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.cyrirex.medstar.R;

import java.io.File;

public class CameraActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "CameraActivity";
	private TextView tvText;

	/**
	 * Request code that onActivityResult checks to recognise the capture result.
	 */
	private static int TAKE_PICTURE = 1;
	private Uri outputFileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ecg);
		this.setTitle(R.string.photoTitle);

		tvText = (TextView) this.findViewById(R.id.tvText);
		// On first launch there is no saved state, and outputFileUri stays null until the first
		// tap.
		if (savedInstanceState != null)
			outputFileUri = savedInstanceState.getParcelable("outputFileUri");

		final Activity activity = this;

		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the camera feature no intent is sent, and a toast says so instead.
				if (activity.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA)) {
					// Intent:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Every capture targets the same ecg.jpg at the top of external storage, so
					// each capture is written to the path the previous one used.
					File file = new File(Environment.getExternalStorageDirectory(), "ecg.jpg");
					// Output File URI:
					outputFileUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					// Start activity for result:
					startActivityForResult(intent, TAKE_PICTURE);

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.noCamera), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE) {
			// Image captured and saved to the output URI given in the Intent
			
			if(resultCode!=Activity.RESULT_CANCELED) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_SUBJECT, "ECG");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				String[] mails = {getString(R.string.ecgMail)};
				intent.putExtra(Intent.EXTRA_EMAIL, mails);
				// setType replaces the earlier text/html, so the intent goes out as image/jpeg.
				// The recipient list holds only the ecgMail address, and the stream extra carries
				// the saved Uri.
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
				this.startActivity(Intent.createChooser(intent, "Email:"));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// kept for the result of a camera app that outlives this instance
		outState.putParcelable("outputFileUri", outputFileUri);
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

		// Routes menu items like the other screens; the photo item, which is this screen's own,
		// has no case and falls to the superclass.
		switch (item.getItemId()) {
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
		case R.id.contactsItem:
			i = new Intent(this, ContactsActivity.class);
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
