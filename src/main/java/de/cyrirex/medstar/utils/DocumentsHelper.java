/*
 * Compares documents' server metadata with files in the app's files directory, using the static
 * MedStar set by setState, and maps documents to FilesProvider URIs.
 */
package de.cyrirex.medstar.utils;

import android.net.Uri;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FileObject;
import de.cyrirex.medstar.enums.DocumentState;

import java.io.File;

public class DocumentsHelper {

	private static final String TAG = "DocumentsHelper";

	private static MedStar state;
	
	public static void setState(MedStar _state) {
		state = _state;
	}
	
	/**
	 * Only a FileObject works here; a folder throws ClassCastException. A missing file reports
	 * NotExist; otherwise a local timestamp older than the server's getLastModified means
	 * NeedUpdate.
	 */
	public static DocumentState getFileState(DocumentObject doc) {
		File filesDir = state.getFilesDir();
		FileObject fileObject = (FileObject)doc; 
		File file = new File(filesDir, fileObject.getFileName());
		long lm = file.lastModified();
		return (!file.exists() ? DocumentState.NotExist : lm < fileObject.getLastModified() ? DocumentState.NeedUpdate : DocumentState.Normal); 
	}
	
	public static Uri getPath(DocumentObject doc) {
		FileObject fileObject = (FileObject)doc;
		return FilesProvider.getUri(fileObject.getFileName());
	}

	
}
