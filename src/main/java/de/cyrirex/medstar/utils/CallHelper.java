/*
 * Builds a tel: URI from a phone number and opens the dialer prefilled with it; ACTION_DIAL places
 * no call by itself.
 */
package de.cyrirex.medstar.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class CallHelper {

	private static final String TAG = "CallService";

	public static void callTo(Activity activity, String phoneNumber) {
		String phoneUri = createTelUrl(phoneNumber);
		if (phoneUri != null) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Null or empty gives null, so callTo does nothing; other text is appended unchanged, e.g.
	 * "112" becomes "tel:112".
	 */
	private static String createTelUrl(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}

		StringBuilder buf = new StringBuilder("tel:");
		buf.append(number);
		return buf.toString();
	}
}
