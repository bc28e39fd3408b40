package com.elrorio.util.task;

/**
 * The basic interface for a threaded task.
 */
public interface Task extends Runnable {

  /**
   * Determine the running state of the Task 
   * 
   *
   * @return true if the Task is running, else false.
   */
  public boolean isRunning();
  
  /**
   * Determine if the Task has stopped running.
   * 
   *
   * @return true if Task is finished, else false.
   */
  public boolean isFinished();
  
  /**
   * Marks the task as paused.
   */
  public void pause();
}
