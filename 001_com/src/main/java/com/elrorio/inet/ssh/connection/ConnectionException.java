/*
 * IOException type for connection-layer errors; the wrapping constructor copies the cause's
 * message and keeps the cause for getReason, which otherwise returns null.
 */
package com.elrorio.inet.ssh.connection;

import java.io.IOException;

public class ConnectionException extends IOException {

  private Exception reason;

  public ConnectionException(final String message) {
    super(message);
  }

  public ConnectionException() {
  }

  public ConnectionException(final Exception e) {
    super(e.getMessage());
    reason = e;
  }

  public Exception getReason() {
    return reason;
  }

}
