/*
 * Callback a task uses to report progress messages and completion.
 */
package de.cyrirex.medstar.core;

public interface IProgressTracker {

  public void onProgress(String progressMessage);

  public void onComplete();
}
