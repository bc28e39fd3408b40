package com.elrorio.util.task;

/**
 * Defines operations for task life cycle control.
 */
public interface Task extends Runnable {

  /**
   * Checks whether the task is started (executing) or not.
   *
   * @return true if task is started
   */
  boolean isStarted();


  /**
   * Checks whether the task is done or not.
   *
   * @return true if task is done
   */
  boolean isDone();


  /**
   * Request task cancel.
   */
  void cancel();


}
