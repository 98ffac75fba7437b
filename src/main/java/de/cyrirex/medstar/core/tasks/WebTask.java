/*
 * Runs one network or geocoding request on a background thread, chosen by the WebTasks value, and
 * returns the raw response string. Feeds and both contact lists go through
 * HTTPPostHandler.xmlStringForTask with a fixed task name, Register sends the stored User, and
 * Addresses asks GeocodingHelper. A null result means an unhandled task value or an exception that
 * was only logged. Progress messages and tracker attach, replay and completion follow the same
 * pattern as DocumentTask.
 */
package de.cyrirex.medstar.core.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import de.cyrirex.medstar.R;
import de.cyrirex.medstar.core.IProgressTracker;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.WebTasks;
import de.cyrirex.medstar.network.HTTPPostHandler;
import de.cyrirex.medstar.utils.GeocodingHelper;

public class WebTask extends AsyncTask<Void, String, String> {
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
    private static String TAG = "WebTask";
	private Activity activity;
	private WebTasks task;
	private User user;

	public WebTask(Activity activity, WebTasks task) {
		this.activity = activity;
		mProgressMessage = activity.getString(R.string.initializeConnectionText);
		this.task = task;
	}

	/**
	 * Only this constructor sets user, so a Register task built with the other constructor passes
	 * null to addUser.
	 */
	public WebTask(Activity activity, WebTasks task, User user) {
		this.activity = activity;
		mProgressMessage = activity.getString(R.string.initializeConnectionText);
		this.task = task;
		this.user = user;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		if (!isCancelled()) {
			try {
				
				// Each case publishes its own busy message before the blocking call, so the
				// tracker shows it while waiting.
				switch(this.task) {
					case Feeds:
						publishProgress(this.activity.getString(R.string.busyText));
						result = HTTPPostHandler.xmlStringForTask("getFeeds");
						break;
					case Addresses:
						publishProgress(this.activity.getString(R.string.addressBusyText));
						result = GeocodingHelper.addressString(activity);
						break;
					case Register:
						publishProgress(activity.getString(R.string.regBusyText));	
						result = HTTPPostHandler.addUser(this.user);
						break;
					case LeadershipContacts:
						publishProgress(this.activity.getString(R.string.busyText));
						result = HTTPPostHandler.xmlStringForTask("getLeadershipContacts");
						break;
					case BusinessContacts:
						publishProgress(activity.getString(R.string.regBusyText));	
						result = HTTPPostHandler.xmlStringForTask("getBusinessContacts");
						break;
					// Unlisted task values return null without any request.
					default:
						break;
					}
					
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return result;
	}

	
	/**
	 * Shows the latest message to the new tracker at once, and reports completion immediately if
	 * the task has already finished.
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
		// Remembers the message so a tracker attached later can be shown it.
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
		this.mProgressTracker = null;
	}
}
