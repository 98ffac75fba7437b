/*
 * Callback that receives a PDFTask once that task completes.
 */
package de.cyrirex.medstar.core.listeners;

import de.cyrirex.medstar.core.tasks.PDFTask;

public interface OnPDFTaskCompleteListener {

  public void onTaskComplete(PDFTask task);
}
