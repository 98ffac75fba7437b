/*
 * Callback that receives a WebTask once that task completes.
 */
package de.cyrirex.medstar.core.listeners;

import de.cyrirex.medstar.core.tasks.WebTask;

public interface OnWebTaskCompleteListener {

  public void onTaskComplete(WebTask task);
}
