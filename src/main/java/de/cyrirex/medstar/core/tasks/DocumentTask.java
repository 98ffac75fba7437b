/*
 * Downloads protocol documents and refreshes the document metadata on a background thread,
 * choosing the work from the DocumentTasks value. UpdateMetaData only re-reads the metadata, while
 * UpdateDocument and UpdateDocuments first save files into app-private storage and then re-read
 * it, storing the new list on the MedStar application object. Each publishProgress string reaches
 * onProgressUpdate, which keeps the latest one so that a tracker attached later through
 * setProgressTracker is shown it at once. onPostExecute then reports completion and drops the
 * tracker. The result is "Success", or null when an exception was logged or the task was cancelled
 * before starting.
 */
package de.cyrirex.medstar.core.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.core.IProgressTracker;
import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FileObject;
import de.cyrirex.medstar.enums.DocumentState;
import de.cyrirex.medstar.enums.DocumentTasks;
import de.cyrirex.medstar.ui.DocumentsActivity;
import de.cyrirex.medstar.utils.XmlHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DocumentTask extends AsyncTask<Void, String, String> {
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
    private static String TAG = "DocumentTask";
	private DocumentsActivity activity;
	private DocumentTasks task;
	private MedStar medStar;
	private ArrayList<DocumentObject> data;

	public DocumentTask(DocumentsActivity activity, DocumentTasks task) {
		this.activity = activity;
		this.task = task;
		mProgressMessage = activity.getString(R.string.initializeConnectionText);	
		this.medStar = (MedStar)activity.getApplication();
		// Keeps the list reference held at construction, so UpdateDocuments walks this list even
		// though setDocuments later stores a new one on the application object.
		this.data = this.medStar.getDocuments();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null if any step throws, because the catch below only logs and the assignment is
		// skipped.
		String result = null;
		String success = "Success"; 
		if (!isCancelled()) {
			try {
				publishProgress(activity.getString(R.string.initializeConnectionText));
				
				switch(this.task) {
				case UpdateMetaData:
					this.medStar.setDocuments(XmlHelper.parseMetadata());
					result = success;
					break;
				case UpdateDocument:
					// updateFile casts its argument to FileObject, so a selected folder throws
					// ClassCastException, which is caught below and leaves the result null.
					this.updateFile(activity.getSelectedDoc());			
					publishProgress(activity.getString(R.string.busyText));
					this.medStar.setDocuments(XmlHelper.parseMetadata());
					result = success;
					break;
				case UpdateDocuments:
					// Only top-level FileObject entries are downloaded; folder entries in this
					// list are skipped and not descended into.
					for(DocumentObject document: data) {
						if(document instanceof FileObject) {
							this.updateFile(document);
						}
					}
					publishProgress(activity.getString(R.string.busyText));
					this.medStar.setDocuments(XmlHelper.parseMetadata());
					result = success;
					break;
				default:
					result = success;
					break;
				}					
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return result;
	}

	private void updateFile(DocumentObject document) throws Exception {
		FileObject file = (FileObject)document;
		// Files in any other state are left untouched, so an up-to-date file costs no request.
		if(file.getState() == DocumentState.NotExist || file.getState() == DocumentState.NeedUpdate) {
			publishProgress("Loading \"" + document.getName() + "\""); 
			if(file.getState() != DocumentState.Normal) {
				// Writes to "<fileid>.pdf" in the app's private files, replacing any earlier copy
				// because no append mode is given.
				FileOutputStream fileOutput = activity.openFileOutput(file.getFileName(), Context.MODE_PRIVATE);							

				String url = medStar.docsUrl + "?task=getDocument&fid=" + 
						file.getFileid();
				URL downloadUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection)downloadUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				connection.connect();
				InputStream input = connection.getInputStream();

				byte[] buffer = new byte[1024];
				int bufferLength = 0; 

				// Copies the response in chunks of at most 1024 bytes until read returns -1 at end
				// of stream.
				while((bufferLength = input.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}			
				fileOutput.flush();
				fileOutput.close();		
				input.close();
				connection.disconnect();
			}
		}
	}

	/**
	 * Replays the latest progress message to the new tracker, and calls onComplete straight away
	 * if the task has already finished, so a tracker attached after the end still sees completion.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (getStatus() == Status.FINISHED) {
				mProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected void onCancelled() {
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Only the first string of each publishProgress call is used.
		mProgressMessage = values[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();			
		}
		// Cleared after completion so the task no longer holds the tracker.
		mProgressTracker = null;
	}

	public DocumentTasks getTask() {
		return this.task;
	}
}
