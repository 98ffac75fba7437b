/*
 * Serves files from the app's private files directory as PDFs. getUri builds the content Uri for a
 * file name, and openFile maps that Uri back to a file of the same name in getFilesDir(). query,
 * insert, delete and update do nothing.
 */
package de.cyrirex.medstar.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the app's private files to a PDF viewer, read-only, through content:// Uris that the
 * opening intent grants; the files stay private to the app.
 */
public class FilesProvider extends ContentProvider {

	public static Uri getUri(String fileName) {
		// Uri.encode also escapes "/" and spaces, so the whole name stays one path segment; "a
		// b.pdf" becomes "a%20b.pdf".
		return Uri.parse("content://de.cyrirex.medstar.files/" + Uri.encode(fileName));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// getLastPathSegment decodes the name again, and File.getName drops any directory part, so
		// only a file directly inside getFilesDir() is looked up; mode is ignored.
		File file = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri is reported as a PDF, whatever the file holds.
		return "application/pdf";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
