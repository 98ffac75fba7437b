/*
 * Couples one PDFTask to a progress dialog for AboutActivity. setupTask makes this manager the
 * task's tracker before starting the task, and attaching already calls onProgress, so the dialog
 * shows before the work runs. The task ends either through onComplete or through the user
 * cancelling the dialog. Both hand the task to the activity and clear mAsyncTask. retainTask
 * detaches whatever task is still held.
 */
package de.cyrirex.medstar.core.managers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.cyrirex.medstar.core.IProgressTracker;
import de.cyrirex.medstar.core.listeners.OnPDFTaskCompleteListener;
import de.cyrirex.medstar.core.tasks.PDFTask;
import de.cyrirex.medstar.ui.AboutActivity;

/**
 * Runs one PDFTask behind an indeterminate, cancelable progress dialog and reports its end to the
 * activity.
 */
public class PDFTaskManager implements IProgressTracker,
    DialogInterface.OnCancelListener {

  private final OnPDFTaskCompleteListener mTaskCompleteListener;

  private final ProgressDialog mProgressDialog;

  private PDFTask mAsyncTask;

  public PDFTaskManager(AboutActivity activity) {
    mTaskCompleteListener = activity;
    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(true);
    mProgressDialog.setOnCancelListener(this);
  }

  public void setupTask(PDFTask asyncTask) {
    this.mAsyncTask = asyncTask;
    mAsyncTask.setProgressTracker(this);
    mAsyncTask.execute();
  }

  /**
   * After a cancel the library skips onPostExecute, so onComplete never comes; the activity is
   * told here instead, with the cancelled task.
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

  /**
   * Closes the dialog and unhooks the task, so later progress or completion reaches no one;
   * returns the task, or null once it has ended.
   */
  public Object retainTask() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
    if (mAsyncTask != null) {
      mAsyncTask.setProgressTracker(null);
    }
    return mAsyncTask;
  }
}
