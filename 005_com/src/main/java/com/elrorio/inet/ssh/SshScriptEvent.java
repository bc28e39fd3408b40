/*
 * The base for events about one task in an SshScript: the source is the script, and the task must
 * not be null. Subclasses deliver themselves to a listener through accept. The class also holds a
 * shared static string array, which SshScript and SshException read to choose between branches.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.ArgChecks;

import java.util.EventObject;

public abstract class SshScriptEvent extends EventObject {

  protected SshTask task;

  protected SshScriptEvent(SshScript source, SshTask task) {
    super(source);
    ArgChecks.checkNotNull(task);
    this.task = task;
  }

  public SshTask getTask() {
    return this.task;
  }

  public abstract void accept(SshScriptListener listener);

  private static String[] strings;
  public static void setStrings(String[] values) {
    strings = values;
  }

  public static String[] getStrings() {
    return strings;
  }

  static {
    // The field is still null while the class initializes, so it always starts as a three-element
    // array; only a later setStrings(null) makes getStrings return null.
    if (getStrings() == null) {
      setStrings(new String[3]);
    }
  }
}
