/*
 * Runs the same lifecycle as the PDF manager, but for WebTask and any activity. setupTask
 * registers this manager as the tracker, which shows the dialog, and then executes the task.
 * Completion or a dialog cancel reports the task to the listener and clears it, and retainTask
 * detaches it. mAsyncTask is the only state that changes, and isWorking reads it.
 */
package de.cyrirex.medstar.core.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.cyrirex.medstar.core.IProgressTracker;
import de.cyrirex.medstar.core.listeners.OnWebTaskCompleteListener;
import de.cyrirex.medstar.core.tasks.WebTask;

/**
 * Runs one WebTask behind an indeterminate, cancelable progress dialog and reports its end to the
 * activity, which must implement OnWebTaskCompleteListener.
 */
public class WebTaskManager implements IProgressTracker,
    DialogInterface.OnCancelListener {

  private final OnWebTaskCompleteListener mTaskCompleteListener;

  private final ProgressDialog mProgressDialog;

  private WebTask mAsyncTask;

  public WebTaskManager(Activity activity) {
    // Throws ClassCastException here if the activity does not implement OnWebTaskCompleteListener.
    mTaskCompleteListener = (OnWebTaskCompleteListener) activity;
    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(true);
    mProgressDialog.setOnCancelListener(this);
  }

  public void setupTask(WebTask asyncTask) {
    this.mAsyncTask = asyncTask;
    mAsyncTask.setProgressTracker(this);
    mAsyncTask.execute();
  }

  /**
   * cancel(true) may interrupt the running work; a cancelled task never reaches onPostExecute, so
   * the listener learns of the end here.
   */
  public void onCancel(DialogInterface dialog) {
    mAsyncTask.cancel(true);
    mTaskCompleteListener.onTaskComplete(mAsyncTask);
    mAsyncTask = null;
  }

  @Override
  public void onProgress(String progressMessage) {
    if (!mProgressDialog.isShowing()) {
      mProgressDialog.show();
    }
    mProgressDialog.setMessage(progressMessage);
  }

  @Override
  public void onComplete() {
    mProgressDialog.dismiss();
    mTaskCompleteListener.onTaskComplete(mAsyncTask);
    mAsyncTask = null;
  }

  public Object retainTask() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
    if (mAsyncTask != null) {
      mAsyncTask.setProgressTracker(null);
    }
    return mAsyncTask;
  }

  /**
   * True from setupTask until onComplete or onCancel; retainTask keeps the reference, so it stays
   * true after that call.
   */
  public boolean isWorking() {
    return mAsyncTask != null;
  }
}
