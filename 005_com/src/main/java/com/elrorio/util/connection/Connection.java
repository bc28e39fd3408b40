/*
 * Common contract for the connection types: creation time, both transport addresses, a
 * per-connection attribute map and close state. It also nests the exception hierarchy that the
 * connection classes throw. Every nested exception extends ConnectionException, so callers can
 * catch that one type.
 */
package com.elrorio.util.connection;

import com.elrorio.util.Marker;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.util.Map;

public interface Connection extends AutoCloseable {

  long creationTime();

  TransportAddress localAddress();

  TransportAddress remoteAddress();

  Map<Object, Object> attributes();

  boolean closed();

  /**
   * Narrows AutoCloseable.close() so it throws nothing, which means try-with-resources over a
   * Connection needs no catch.
   */
  @Override
  void close();

  @Marker
  class ConnectionException extends IOException {

    private static final long serialVersionUID = 4758387160856108206L;

    /**
     * Returns a ConnectionException as it is and wraps any other throwable, so repeated wrapping
     * never nests.
     */
    public static ConnectionException wrap(Throwable e) {
      return (e instanceof ConnectionException) ? (ConnectionException)e : new ConnectionException(e);
    }

    public ConnectionException() {
    }

    public ConnectionException(String message) {
      super(message);
    }

    public ConnectionException(String message, Throwable cause) {
      super(message, cause);
    }

    /**
     * Takes the cause's message, or its toString() when the message is null; cause must not be
     * null.
     */
    public ConnectionException(Throwable cause) {
      super((cause.getMessage() != null) ? (cause.getMessage()) : cause.toString(), cause);
    }
  }

  @Marker
  class EOFException extends ConnectionException {
  }

  /**
   * Signals a read that did not finish in time; the threaded connection treats it as recoverable
   * and keeps reading.
   */
  @Marker
  class ReadTimeoutException extends ConnectionException {

    private static final long serialVersionUID = 2205265655191868904L;

    public ReadTimeoutException() {
    }

    public ReadTimeoutException(String message) {
      super(message);
    }

    public ReadTimeoutException(String message, Throwable cause) {
      super(message, cause);
    }

    public ReadTimeoutException(Throwable cause) {
      super((cause.getMessage() != null) ? (cause.getMessage()) : cause.toString(), cause);
    }
  }

  @Marker
  class WriteException extends ConnectionException {

    private static final long serialVersionUID = -4356467152902486156L;

    public WriteException() {
    }

    public WriteException(String message) {
      super(message);
    }

    public WriteException(String message, Throwable cause) {
      super(message, cause);
    }

    public WriteException(Throwable cause) {
      super((cause.getMessage() != null) ? (cause.getMessage()) : cause.toString(), cause);
    }
  }

  @Marker
  class ConnectionClosedException extends ConnectionException {

    private static final long serialVersionUID = -829334007397425715L;
  }
}
