/*
 * Background job for PDFTaskManager. doInBackground resolves the asset through
 * AssetsHelper.getDocumentUri off the main thread. The tracker set with setProgressTracker hears
 * one fixed busy message and then onComplete. The tracker is the only link back, so clearing it,
 * directly or on cancel, silences the task.
 */
package de.cyrirex.medstar.core.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.core.IProgressTracker;
import de.cyrirex.medstar.utils.AssetsHelper;

/**
 * Copies a bundled PDF out of the assets; its result is the Uri of the copy, or null on failure.
 */
public class PDFTask extends AsyncTask<Void, String, Uri> {
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	private static String TAG = "PDFTask";
	private String assetPath;

	public PDFTask(String assetPath) {
		this.assetPath = assetPath;
		mProgressMessage = MedStar.getInstance().getString(R.string.busyText);
	}

	/**
	 * Any exception, including one for a missing asset, is logged and yields null, so callers must
	 * check the result.
	 */
	@Override
	protected Uri doInBackground(Void... params) {
		Uri result = null;
		if (!isCancelled()) {
			try {
				result = AssetsHelper.getDocumentUri(assetPath);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return result;
	}

	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			// A task that ended while no tracker was attached reports completion as soon as one is
			// attached, so that end is not lost.
			if (getStatus() == Status.FINISHED) {
				mProgressTracker.onComplete();
			}
		}
	}

	/**
	 * Runs instead of onPostExecute after a cancel; dropping the tracker keeps any later call from
	 * reaching the manager.
	 */
	@Override
	protected void onCancelled() {
		mProgressTracker = null;
	}

	@Override
	protected void onPostExecute(Uri result) {
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
		this.mProgressTracker = null;
	}
}
