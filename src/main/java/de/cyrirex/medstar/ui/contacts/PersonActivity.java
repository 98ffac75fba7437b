/*
 * Shows the details of the contact held in ms.activeContact, which ContactListActivity sets before
 * launching this screen; nothing arrives through the intent. Name, detail text and image come from
 * the contact. Its values map, keyed "position", "mail", "phone" and "mobile", decides which
 * action rows are shown and clickable. All rows share one listener that reads the row's tag as a
 * number and then sends an email, opens an SMS composer or dials.
 */
package de.cyrirex.medstar.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.utils.CallHelper;
import de.cyrirex.medstar.utils.ViewHelper;

import java.util.HashMap;

public class PersonActivity extends Activity {

	private ImageView ivGender;
	private TableRow rowMail;
	private TableRow rowMessage;
	private TableRow rowCallPhone;
	private TableRow rowCallMobile;
	private TextView tvNamesText;
	private TextView tvPositionText;
	private TextView tvEmailText;
	private TextView tvSmsText;
	private TextView tvPhoneText;
	private TextView tvMobileText;
	private TextView tvMailSeparator;
	private TextView tvSmsSeparator;
	private TextView tvPhoneSeparator;


	private Activity activity;
	private MedStar ms;	

	/**
	 * Tags must be strings holding integers, or parseInt throws, and a tag outside 1 to 4 does
	 * nothing; 1 emails "mail", 2 texts "mobile", 3 dials "phone" and 4 dials "mobile".
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int tag = Integer.parseInt((String)v.getTag());
			switch (tag) {
			case 1:
				Intent in = new Intent(Intent.ACTION_SEND);
				in.setType("text/html");
				in.putExtra(Intent.EXTRA_SUBJECT,"");
				in.putExtra(Intent.EXTRA_TEXT, "");
				// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped, and
				// subject and body start empty.
				String[] mails = {ms.activeContact.getValues().get("mail")};
				in.putExtra(Intent.EXTRA_EMAIL, mails);
				startActivity(Intent.createChooser(in, "Email:"));
				break;
			case 2:
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				// This MIME type with an "address" extra opens an SMS composer addressed to the
				// mobile number.
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", ms.activeContact.getValues().get("mobile"));
				startActivity(smsIntent);
				break;
			case 3:
				CallHelper.callTo(activity, ms.activeContact.getValues().get("phone"));
				break;
			case 4:
				CallHelper.callTo(activity, ms.activeContact.getValues().get("mobile"));
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.detailsTitle);

		setContentView(R.layout.contact_details);	
		activity = this;
		ms = (MedStar)activity.getApplication();
		// initialize needs the content view set and ms assigned, so it runs last.
		initialize();
	}


	/**
	 * Init the view
	 */
	private void initialize() {
		ivGender = (ImageView) findViewById(R.id.ivGender);
		rowMail = (TableRow) findViewById(R.id.rowMail);
		rowMessage = (TableRow) findViewById(R.id.rowMessage);
		rowCallPhone = (TableRow) findViewById(R.id.rowCallPhone);
		rowCallMobile = (TableRow) findViewById(R.id.rowCallMobile);
		tvNamesText = (TextView) findViewById(R.id.tvNamesText);
		tvPositionText = (TextView) findViewById(R.id.tvPositionText);
		tvEmailText = (TextView) findViewById(R.id.tvEmailText);
		tvSmsText = (TextView) findViewById(R.id.tvSmsText);
		tvPhoneText = (TextView) findViewById(R.id.tvPhoneText);
		tvMobileText = (TextView) findViewById(R.id.tvMobileText);
		tvMailSeparator = (TextView) findViewById(R.id.tvMailSeparator);
		tvSmsSeparator = (TextView) findViewById(R.id.tvSmsSeparator);
		tvPhoneSeparator = (TextView) findViewById(R.id.tvPhoneSeparator);
		
		// Use the contact which has been selected in the contactlist
		tvNamesText.setText(ms.activeContact.getText());
		// The detail text is a fallback, and a "position" entry in the values map replaces it
		// below.
		tvPositionText.setText(ms.activeContact.getDetailText());
		ViewHelper.setImage(ivGender, ms.activeContact.getImg());
		
		// With an empty map no row is touched, so every row keeps the visibility set in the
		// layout.
		if (ms.activeContact.getValues().size() > 0)
		{
			HashMap<String, String> map = ms.activeContact.getValues();
			if (map.containsKey("position"))
				tvPositionText.setText(map.get("position"));
			
			// An empty string counts as missing, so the row and its separator are hidden and the
			// row's listener is cleared.
			if (map.containsKey("mail") && map.get("mail").length() > 0) {
				tvEmailText.setText(map.get("mail"));
				rowMail.setVisibility(View.VISIBLE);
				rowMail.setOnClickListener(onClick);
				tvMailSeparator.setVisibility(View.VISIBLE);		
			} else {
				rowMail.setOnClickListener(null);
				rowMail.setVisibility(View.GONE);
				tvMailSeparator.setVisibility(View.GONE);				
			}		
			
			if (map.containsKey("phone") && map.get("phone").length() > 0) {
				tvPhoneText.setText(map.get("phone"));
				rowCallPhone.setVisibility(View.VISIBLE);
				rowCallPhone.setOnClickListener(onClick);
				tvPhoneSeparator.setVisibility(View.VISIBLE);		
			} else {
				rowCallPhone.setOnClickListener(null);
				rowCallPhone.setVisibility(View.GONE);
				tvPhoneSeparator.setVisibility(View.GONE);				
			}
			
			// One mobile number drives both the call-mobile row and the message row, which are
			// shown or hidden together with one shared separator.
			if (map.containsKey("mobile") && map.get("mobile").length() > 0) {
				tvMobileText.setText(map.get("mobile"));
				tvSmsText.setText(map.get("mobile"));
				rowCallMobile.setVisibility(View.VISIBLE);
				rowCallMobile.setOnClickListener(onClick);
				rowMessage.setVisibility(View.VISIBLE);
				rowMessage.setOnClickListener(onClick);
				tvSmsSeparator.setVisibility(View.VISIBLE);			
			} else {
				rowMessage.setOnClickListener(null);
				rowCallMobile.setOnClickListener(null);
				rowCallMobile.setVisibility(View.GONE);
				rowMessage.setVisibility(View.GONE);
				tvSmsSeparator.setVisibility(View.GONE);		
			}
		}
	}


}
