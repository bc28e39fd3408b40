/*
 * The checked base exception for SSH operations, with the usual constructors and a wrap helper
 * that turns any Throwable into an SshException.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Marker;

@Marker
public class SshException extends Exception {

  private static final long serialVersionUID = 7563401463035256135L;

  /**
   * When SshScriptEvent's shared table is non-null, any other Throwable is wrapped; when the table
   * is null, the argument is cast directly, and a non-SshException then throws ClassCastException.
   */
  public static SshException wrap(Throwable throwable) {
    String[] flags = SshScriptEvent.getStrings();
    if (flags != null) {
      if (!(throwable instanceof SshException)) {
       return new SshException(throwable);
      } 
    }
    return (SshException) throwable;
  }

  public SshException() {
  }

  public SshException(String message) {
    super(message);
  }

  public SshException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Uses the cause's message, or its toString when the message is null; a null cause throws
   * NullPointerException.
   */
  public SshException(Throwable cause) {
    super((cause.getMessage() != null) ? cause.getMessage() : cause.toString(), cause);
  }
}
