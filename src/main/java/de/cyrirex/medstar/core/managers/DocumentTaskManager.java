/*
 * Runs one DocumentTask behind an indeterminate, cancellable progress dialog and hands the task
 * back to the owning DocumentsActivity. setupTask registers this manager as the task's progress
 * tracker and starts the task. Progress messages show or update the dialog, while completion or a
 * cancelled dialog dismisses it, notifies the listener and clears the task. retainTask and
 * handleRetainedTask let a running task outlive an activity instance by detaching its tracker and
 * re-attaching it to a new manager.
 */
package de.cyrirex.medstar.core.managers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.cyrirex.medstar.core.IProgressTracker;
import de.cyrirex.medstar.core.listeners.OnDocumentTaskCompleteListener;
import de.cyrirex.medstar.core.tasks.DocumentTask;
import de.cyrirex.medstar.ui.DocumentsActivity;

public class DocumentTaskManager implements IProgressTracker,
    DialogInterface.OnCancelListener {

  private final OnDocumentTaskCompleteListener mTaskCompleteListener;

  private final ProgressDialog mProgressDialog;

  private DocumentTask mAsyncTask;

  public DocumentTaskManager(DocumentsActivity activity) {
    // The activity doubles as the completion listener, so DocumentsActivity must implement
    // OnDocumentTaskCompleteListener.
    mTaskCompleteListener = activity;
    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(true);
    mProgressDialog.setOnCancelListener(this);
  }

	public void setupTask(DocumentTask asyncTask) {
    this.mAsyncTask = asyncTask;
    mAsyncTask.setProgressTracker(this);
    mAsyncTask.execute();
  }

	public void onCancel(DialogInterface dialog) {
    // The listener is still notified after cancelling, with the cancelled task, so the activity
    // can react the same way it does on completion.
    mAsyncTask.cancel(true);
    mTaskCompleteListener.onDocumentTaskComplete(mAsyncTask);
    // Clearing the task makes isWorking report false once the listener has been told.
    mAsyncTask = null;
  }

  @Override
  public void onProgress(String progressMessage) {
    // The dialog is shown lazily on the first progress message, so a task that reports no progress
    // never shows it.
    if (!mProgressDialog.isShowing()) {
      mProgressDialog.show();
    }
    mProgressDialog.setMessage(progressMessage);
  }

  @Override
  public void onComplete() {
    mProgressDialog.dismiss();
    mTaskCompleteListener.onDocumentTaskComplete(mAsyncTask);
    mAsyncTask = null;
  }

  public Object retainTask() {
    // Hide the progress dialog if it is showing.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }

    // Detach the task's progress tracker but retain the task.
    if (mAsyncTask != null) {
      mAsyncTask.setProgressTracker(null);
    }

    return mAsyncTask;
  }

  /**
   * Anything that is not a DocumentTask, null included, is ignored and leaves the current task
   * unchanged.
   */
  public void handleRetainedTask(Object instance) {
    if (instance instanceof DocumentTask) {
      mAsyncTask = (DocumentTask) instance;
      mAsyncTask.setProgressTracker(this);
    }
  }

  /**
   * True from setupTask or handleRetainedTask until completion or cancel clears the task.
   */
  public boolean isWorking() {
    return mAsyncTask != null;
  }
}
