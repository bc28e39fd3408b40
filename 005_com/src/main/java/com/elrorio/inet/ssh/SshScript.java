package com.elrorio.inet.ssh;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs an ordered list of SshTasks, one at a time, against an Ssh connection's output stream. It
 * listens for connection events: connecting starts the next task, incoming chars go to the current
 * task, and disconnecting sends that task an end-of-file. Task callbacks either advance to the
 * next task or set aborted, which makes later data and completions ignored until the next connect.
 * Every state change is synchronized, and script listeners hear about each task's start, end,
 * failure or timeout. Most branches first read SshScriptEvent's shared table and run their checks
 * only while it is non-null. Serialization keeps the name, the tasks and the position, and
 * rebuilds the listener list.
 */
public class SshScript implements SshListener, SshTask.Listener, Serializable {

  private static final long serialVersionUID = 453189999916319349L;
  private String name;
  private LinkedList<SshTask> tasks;
  /**
   * Index of the next task to start, which is always one past the current task once a task has
   * run.
   */
  private int taskIndex;
  /**
   * Copy-on-write, so a listener can add or remove listeners while an event is being dispatched.
   */
  private transient List<SshScriptListener> listeners;
  private transient OutputStream output;
  private transient SshTask currentTask;
  private transient boolean aborted;

  public SshScript(Ssh ssh, String name) {
    String[] flags = SshScriptEvent.getStrings();
    this.name = name;
    this.tasks = new LinkedList<>();
    this.listeners = new CopyOnWriteArrayList<>();
    // The stream is taken only when the connection is already up; otherwise the connected callback
    // supplies it later.
    this.output = ((flags != null) && (!ssh.isConnected()) ? null : ssh.getOutputStream());
    ssh.addSshListener(this);
  }

  public SshScript(Ssh ssh) {
    this(ssh, null);
  }

  /**
   * Appends the task and starts it at once only when an output stream exists and the script was
   * idle before the add; for example, a connected script whose tasks have all finished runs the
   * new task immediately.
   */
  public synchronized void addTask(SshTask sshTask) {
    ArgChecks.checkNotNull(sshTask);
    boolean complete = isComplete();
    String[] flags = SshScriptEvent.getStrings();
    this.tasks.add(sshTask);
    boolean ready = hasOutput();
    if (flags != null) {
      if (!ready) {
        return;
      }
      ready = complete;
    }
    if (ready) {
      startNextTask();
    }
  } 

  /**
   * Returns the first task whose name equals taskName, or null if none matches; a task with a null
   * name throws NullPointerException.
   */
  public synchronized SshTask getTask(String taskName) {
    String[] flags = SshScriptEvent.getStrings();
    for (SshTask task : this.tasks) {
      if (flags != null) {
        if (!task.getName().equals(taskName)) {
          if (flags == null) {
            return null;
          }
          continue;
        }
      }
      return task;
    }
    return null;
  }

  public synchronized boolean isEmpty() {
    return this.tasks.isEmpty();
  }

  /**
   * True when no task is pending and either no task is running or the running one reports itself
   * complete.
   */
  public synchronized boolean isComplete() {
    String[] flags = SshScriptEvent.getStrings();
    if (flags != null) {
      if (hasMoreTasks()) {
        return false;
      }
      if (this.currentTask == null) {
        return true;
      }
    }
    return this.currentTask.isComplete();
  }

  /**
   * Only the list and the index are reset; a task already running stays as currentTask.
   */
  public synchronized void clear() {
    this.tasks.clear();
    this.taskIndex = 0;
  }

  public void addSshScriptListener(SshScriptListener listener) {
    ArgChecks.checkNotNull(listener);
    this.listeners.add(listener);
  }

  public void removeSshScriptListener(SshScriptListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * The index is not reset, so after a reconnect the script carries on from the next pending task.
   */
  @Override
  public synchronized void connected(SshConnectedEvent event) {
    this.output = ((Ssh) event.getSource()).getOutputStream();
    this.aborted = false;
    startNextTask();
  }

  /**
   * The stream is dropped first, so startNextTask cannot start anything until the next connect.
   */
  @Override
  public synchronized void disconnected(SshDisconnectedEvent event) {
    String[] flags = SshScriptEvent.getStrings();
    this.output = null;
    if (flags != null){
     if (this.currentTask == null) {
      return;
    }
    }
    if (flags != null){
    if (this.aborted) {
      return;
    }
    }
    this.currentTask.onEof();
  }

  @Override
  public synchronized void dataReceived(SshDataReceivedEvent event) {
    String[] flags = SshScriptEvent.getStrings();
    if (flags != null){
    if (this.currentTask == null) {
      return;
    }
    }
    if (flags != null){
     if (this.aborted) {
      return;
    }
    }
    this.currentTask.onData(event.getDataChar());
  }

  /**
   * Completions from tasks that are no longer current are ignored, and an aborted run does not
   * advance.
   */
  @Override
  public synchronized void onTaskCompleted(SshTask task) {
    if (task == this.currentTask) {
      String[] flags = SshScriptEvent.getStrings();
      if (flags != null){
        if(this.aborted){
        return;
      }
      }
      if (flags != null){
      fireEvent(new SshTaskEndEvent(this, this.currentTask));
      }
      startNextTask();
    }
  }

  @Override
  public synchronized void onTaskCancelled(SshTask task) {
   // Marks the run aborted, so data, EOF and completions are dropped until the next connected
   // event.
   if (task == this.currentTask) {
    this.aborted = true;
    fireEvent(new SshTaskFailedEvent(this, this.currentTask));
    }
  }

  @Override
  public synchronized void onTaskError(SshTask task, Exception exception) {
   if (task == this.currentTask) {
    this.aborted = true;
    fireEvent(new SshTaskFailedEvent(this, this.currentTask));
    }
  }

  @Override
  public synchronized void onTaskTimeout(SshTask task) {
   if (task == this.currentTask) {
    this.aborted = true;
    fireEvent(new SshTaskTimeoutEvent(this, this.currentTask));
    }
  }

  /**
   * Takes the task at taskIndex and passes it the previous task's response ("" for the first task)
   * and the script name; when nothing can start, currentTask is cleared.
   */
  private void startNextTask() {
    String[] flags = SshScriptEvent.getStrings();
    if (flags != null) {
      if (hasMoreTasks() && hasOutput()) {
        SshTask previousTask = this.currentTask;
        // LinkedList.get walks the list, so each start costs time proportional to the index.
        this.currentTask = this.tasks.get(this.taskIndex);
        this.taskIndex += 1;
        fireEvent(new SshTaskStartEvent(this, this.currentTask));
        this.currentTask.activate(this, this.output, previousTask == null ? "" : previousTask.getResponse(), this.name);
        return;
      }
    }
    this.currentTask = null;
  }

  private boolean hasOutput() {
    return this.output != null;
  }

  private boolean hasMoreTasks() {
    String[] flags = SshScriptEvent.getStrings();
    int i = this.taskIndex;
    if (flags != null) {
      // Turns the comparison into 1 or 0 so that the bit test below reads it; when the table is
      // null, the low bit of taskIndex is tested instead.
      i = i < this.tasks.size() ? 1 : 0;
    }
    return (i & 1) != 0;
  }

  private void fireEvent(SshScriptEvent event) {
    String[] flags = SshScriptEvent.getStrings();
    for (SshScriptListener listener : this.listeners) {
     event.accept(listener);
     // With a null table, only the first listener receives the event.
     if (flags == null){
      break;
    }
    }
  }

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    // The listener list is transient, so it must be recreated; output, currentTask and aborted
    // come back as null and false.
    this.listeners = new CopyOnWriteArrayList<>();
  }
}
