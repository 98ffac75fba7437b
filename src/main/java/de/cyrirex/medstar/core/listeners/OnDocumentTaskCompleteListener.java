/*
 * Callback that receives a DocumentTask once it finishes or is cancelled.
 */
package de.cyrirex.medstar.core.listeners;

import de.cyrirex.medstar.core.tasks.DocumentTask;

public interface OnDocumentTaskCompleteListener {

  public void onDocumentTaskComplete(DocumentTask task);
}
