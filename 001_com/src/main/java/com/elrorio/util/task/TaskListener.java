package com.elrorio.util.task;

/**
 * Defines operations for observing the lifecycle of a task item.
 */
public interface TaskListener {

  /**
   * Fired when the task starts.
   *
   * @param task the task source of the event
   */

  void taskStarted(AbstractTask task);


  /**
   * Fired when an unhandled error occurs.
   *
   * @param task the task source of the event
   * @param cause the error cause
   */
  void taskFailed(AbstractTask task, Throwable cause);


  /**
   * Fired when the task finished.
   *
   * @param task the task source of the event
   */
  void taskDone(AbstractTask task);

}
