/*
 * Keeps telnet tasks in a doubly linked chain from head to tail and runs them one after another on
 * a shared Telnet connection. addTask appends a task, gives it status 1 and registers it as a
 * telnet listener only when it is the first task or the task before it is already complete. A task
 * with no start prompt is executed at once. Tasks report back through the fire methods, which pass
 * start, timeout, end and failure events to the script's listeners.
 */
package com.elrorio.inet.telnet;

import java.io.Serializable;
import java.util.Vector;

/**
 * TelnetScript class is an ordered list of TelnetTasks and it is
 * used to define telnet script. TelnetScript can be used on UNIX or Windows system regardless how
 * server defines lines terminator.
 */

public class TelnetScript implements Serializable {

  /**
   * Ends of the task chain; the tasks themselves hold the previous and next links, and a null head
   * means the script is empty.
   */
  TelnetTask head = null;
  TelnetTask tail = null;

  Telnet telnet = null;

  private transient Vector listeners = new Vector();

  /**
   * Set only by the two-argument constructor; when non-null it is pushed onto every task added
   * afterwards.
   */
  private String terminator;

  private static final String[] messages;

  public TelnetScript(Telnet telnet) {
    super();
    this.telnet = telnet;
  }

  public TelnetScript(Telnet telnet, String terminator) {
    this(telnet);
    this.terminator = terminator;

  }

  public boolean isEmpty() {
    return (head == null);
  }

  public void clear() {
    head = null;
    tail = null;
  }

  /**
   * Linking a task and checking whether its predecessor is complete happen under the script's
   * lock, so a concurrent append cannot move the tail between these steps.
   */
  public void addTask(TelnetTask task) {
        synchronized (this) {
          task.setScript(this);
          if (terminator != null) {
            task.setTerminator(terminator);
          }


          // The first task has no predecessor, so it starts at once: status 1, immediate execution
          // if it needs no start prompt, then registration with the connection.
          if (isEmpty()) {
            head = task;
            tail = head;
            head.setStatus(1);
          } else {
            task.previous = tail;
            task.next = null;
            tail = task;
            tail.previous.next = tail;


            // the new task only starts once the task before it is complete
            if (tail.previous.isComplete()) {
              tail.setStatus(1);
              telnet.addTelnetListener(tail);


              if (tail.getStartPrompt() == null) {
                tail.execute();
              }
            }


            // Returning here keeps the head-start steps below for the first task only; a later
            // task whose predecessor is not complete is only linked in.
            return;
          }


          if (head.getStartPrompt() == null) {
            head.execute();
          }


          telnet.addTelnetListener(head);
        }
      }

  /**
   * Walks from head to tail and returns the first task whose non-null name equals the argument, or
   * null when none matches or the script is empty; a null name never matches.
   */
  public TelnetTask getTask(String name) {
    TelnetTask result = null;

    synchronized (this) {
      TelnetTask ref = head;

      do {
        if (ref == null) {
          break;
        }


        String tag = ref.getName();


        if ((tag != null) && tag.equals(name)) {
          result = ref;


          break;
        }


        ref = ref.next;
      } while (true);
    }


    return result;
  }

  public synchronized void addTelnetScriptListener(
          TelnetScriptListener listener) {
    listeners.addElement(listener);

  }

  public synchronized void removeTelnetScriptListener(
          TelnetScriptListener listener) {
    boolean found = listeners.contains(listener);
    
    if (found) {
      listeners.removeElement(listener);
    }
  }

  protected void fireTaskStart(TelnetTask task) {
    Vector entries = new Vector();
    TelnetTaskStartEvent event = new TelnetTaskStartEvent(this, task);
    int i = 0;

    // Copying the listeners under the lock and notifying outside it means a listener may add or
    // remove listeners during the event without disturbing this loop, and listener code never runs
    // while the script is locked.
    synchronized (this) {
      entries = (Vector) listeners.clone();
    }


    do {
      if (i >= entries.size()) {
        return;
      }


      ((TelnetScriptListener) entries.elementAt(i)).taskStart(event);
      ++i;
    } while (true);
  }

  protected void fireTaskTimeout(TelnetTask task) {
    Vector entries = new Vector();
    TelnetTaskTimeoutEvent event = new TelnetTaskTimeoutEvent(this,
            task);
    int i = 0;

    synchronized (this) {
      entries = (Vector) listeners.clone();
    }


    do {
      if (i >= entries.size()) {
        return;
      }


      ((TelnetScriptListener) entries.elementAt(i)).taskTimeout(event);
      ++i;
    } while (true);
  }

  protected void fireTaskEnd(TelnetTask task) {
    // Debug lines from the message table bracket the listener notifications.
    telnet.debug(messages[0]);

    Vector entries = new Vector();
    TelnetTaskEndEvent event = new TelnetTaskEndEvent(this, task);
    int i = 0;

    synchronized (this) {
      entries = (Vector) listeners.clone();
    }


    do {
      if (i >= entries.size()) {
        break;
      }


      TelnetScriptListener entry;

      entry = (TelnetScriptListener) entries.elementAt(i);
      entry.taskEnd(event);
      ++i;
    } while (true);


    telnet.debug(messages[1]);
  }

  protected void fireTaskFailed(TelnetTask task, Exception ex) {
    Vector entries = new Vector();
    TelnetTaskFailedEvent event = new TelnetTaskFailedEvent(this, task,
            ex);
    int i = 0;

    synchronized (this) {
      entries = (Vector) listeners.clone();
    }


    do {
      if (i >= entries.size()) {
        return;
      }


      ((TelnetScriptListener) entries.elementAt(i)).taskFailed(event);
      ++i;
    } while (true);
  }

  /**
   * An empty script counts as complete; otherwise only the last task decides.
   */
  public boolean isComplete() {
    boolean complete;

    synchronized (this) {
      complete = (tail == null);

      if (complete) {
        return true;
      }


      complete = tail.isComplete();
    }


    return complete;
  }

  // decodes the message table
  static {
    String[] plainTextArray = new String[2];
    int cont = 0;
    String cypherText = "";
    int cypherTextLength = "".length();
    char fragmentLength = '\u001f';
    int i = -1;

    while (true) {
      i++;
      char[] cypherChars = cypherText.substring(i, Math.min(i + fragmentLength, cypherText.length())).toCharArray();

      for (int nChar = 0; nChar < cypherChars.length; nChar++) {
        int key;

        switch (nChar % 7) {
          case 0:
            key = 109;
            break;
          case 1:
            key = 20;
            break;
          case 2:
            key = 80;
            break;
          case 3:
            key = 61;
            break;
          case 4:
            key = 65;
            break;
          case 5:
            key = 121;
            break;
          default:
            key = 72;
            break;
        }

        cypherChars[nChar] = (char) (cypherChars[nChar] ^ (84 ^ key));
      }

      plainTextArray[cont++] = new String(cypherChars).intern();

      if ((i += fragmentLength) < cypherTextLength) {
        fragmentLength = cypherText.charAt(i);
        continue;
      }

      break;
    }

    messages = plainTextArray;
  }
}
