/*
 * Static stream and device helpers; convertStreamToString reuses copyFile to drain a stream into
 * memory before decoding it.
 */
package de.cyrirex.medstar.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoreHelper {

	/**
	 * The device's id, Settings.Secure.ANDROID_ID.
	 */
	public static String getUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the count actually read;
		// neither stream is closed here.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyFile(is, out);
		// The input is closed here and the bytes are decoded as UTF-8.
		is.close();
		return out.toString("UTF-8");
	}
}
