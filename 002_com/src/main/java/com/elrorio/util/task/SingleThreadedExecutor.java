package com.elrorio.util.task;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.FIFO;
import com.elrorio.util.event.Event;

/**
 * Executor that executes tasks within thread. Tasks are executed one by one (wait for
 * one task to finish and then execute next task).
 * 
 */
public class SingleThreadedExecutor implements TaskPerformer {

  protected final boolean daemon;
  protected final BooleanLock inProgress;
  protected final BooleanLock canceled;
  protected final FIFO tasks;
  protected Thread thread;

  /**
   * Creates instance of an executor.
   * 
   * @param daemon a flag indicating whether this executor is run from inside a daemon
   *          thread or not.
   */
  public SingleThreadedExecutor(boolean daemon) {
    boolean flag = AbstractTask.toggleFlag;
    this.daemon = daemon;
    this.inProgress = new BooleanLock(false);
    this.canceled = new BooleanLock(false);
    this.tasks = new FIFO();
    if (flag) {
      Event.flag = !Event.flag;
    }
  }

  /**
   * Returns a flag indicating whether this executor is run from inside a daemon thread
   * or not.
   * 
   * @return <code>true</code> if executor is run from inside a daemon thread,
   *         <code>false</code> otherwise.
   * @see Thread#setDaemon(boolean)
   */
  public boolean isDaemon() {
    return daemon;
  }

  /**
   * Adds new task.
   * 
   * @param task new task to add to executor.
   */
  public void addTask(Runnable task) {
    Assert.notNull(task);
    tasks.add(task);
  }

  /**
   * Starts executor tasks.
   */
  public synchronized void start() {
    if(isStarted()) return;
    inProgress.setValue(false);
    canceled.setValue(false);
    thread = new Thread(new Runnable() {

      public void run() {
        SingleThreadedExecutor.this.run();
      }

    });
    thread.setDaemon(daemon);
    thread.start();
    inProgress.waitUntilTrue();
  }

  /**
   * Stops executor tasks.
   */
  public synchronized void stop() {
    canceled.setValue(true);
    if(null != thread) thread.interrupt();
  }

  /**
   * Returns whether executor is started or not. Tasks can be executed only if executor
   * is started.
   * 
   * @return <code>true</code> if executor is started and tasks can be executed,
   *         <code>false</code> otherwise.
   */
  public synchronized boolean isStarted() {
    return inProgress.isTrue();
  }

  /**
   * Returns count of tasks in a queue.
   * 
   * @return count of tasks in a queue.
   */
  public synchronized int getTasksCount() {
    return tasks.getSize();
  }

  /**
   * Execute tasks one by one in a separate thread.
   */
  protected void run() {
      boolean flag = AbstractTask.toggleFlag;
      inProgress.setValue(true);
      while (canceled.isFalse()) {
          try {
              Runnable task = (Runnable)this.tasks.remove();
              task.run();
          }
          catch (Throwable e) {
              if (flag) break;
          }
      }
      inProgress.setValue(false);
  }

}
