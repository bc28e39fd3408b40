/*
 * IOException for stream failures; wrap() returns an existing StreamIOException unchanged, and the
 * cause constructor copies the cause's message, or its toString() when that is null.
 */
package com.elrorio.util.connection;

import java.io.IOException;

public class StreamIOException extends IOException {

  public static StreamIOException wrap(Throwable e) {
    return (e instanceof StreamIOException) ? (StreamIOException)e : new StreamIOException(e);
  }

  public StreamIOException() {
  }

  public StreamIOException(String message) {
    super(message);
  }

  public StreamIOException(String message, Throwable cause) {
    super(message, cause);
  }

  public StreamIOException(Throwable cause) {
    super((cause.getMessage() != null) ? (cause.getMessage()) : cause.toString(), cause);
  }
}
