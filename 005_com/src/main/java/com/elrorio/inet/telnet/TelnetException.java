package com.elrorio.inet.telnet;

import com.elrorio.util.ExceptionWrapper;

/**
 * <tt><b>TelnetException</b></tt> denotes a Telnet-specific error; it wraps up lower-level
 * exceptions as they bubble up.
 *
 */
public class TelnetException extends Exception implements ExceptionWrapper {

  private Exception cause;
  
  public TelnetException(String message) {
    super(message);
  }
  
  public TelnetException(String message, Exception cause) {
    this(message);
    this.cause = cause;
  }
  
  public Exception getException() {
    return cause;
  }
}
