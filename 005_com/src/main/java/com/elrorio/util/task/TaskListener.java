package com.elrorio.util.task;

/**
 * An interface for observing Task progress and state.
 */
public interface TaskListener {

  /**
   * Notification that the Task was started.
   *
   * @param t the Task that started running.
   */
  void onStarted(AbstractTask t);

  /**
   * Notification that the Task stopped with an error.
   *
   * @param t the Task that stopped with an error
   * @param cause the throwable that caused the error.
   */
  void onFailed(AbstractTask t, Throwable cause);

  /**
   * Notification that the Task has stopped.
   *
   * @param t the Task that stopped.
   */
  void onFinished(AbstractTask t);
}
