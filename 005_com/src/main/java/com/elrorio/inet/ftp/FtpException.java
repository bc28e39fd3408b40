/*
 * Checked exception for FTP failures that can wrap an underlying exception. The wrapped exception
 * is exposed through getException rather than the standard cause chain. The class also keeps one
 * static array of SSH protocol messages, with a getter and a setter.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ExceptionWrapper;

public class FtpException
    extends Exception
    implements ExceptionWrapper {

  //~ Instance fields

  protected final Exception exception;

  //~ Constructors

  public FtpException(final String message) {
    // With only a message, the wrapped exception is null.
    this(message, null);
  }

  public FtpException(final String message, final Exception ex) {
    super(message);
    this.exception = ex;
  }

  public FtpException(final Exception ex) {
    // Takes the wrapped exception's message, so passing null throws NullPointerException here.
    this(ex.getMessage(), ex);
  }

  //~ Methods

  private static com.elrorio.inet.ssh.protocol.messages.Message[] messageState;

  public static com.elrorio.inet.ssh.protocol.messages.Message[] getMessageState() {
    return messageState;
  }

  /**
   * The array is kept as passed and shared by the whole class, not held per exception.
   */
  public static void setMessageState(com.elrorio.inet.ssh.protocol.messages.Message[] state) {
    messageState = state;
  }

  @Override
  public Exception getException() {
    return this.exception;
  }
}
