/*
 * IOException for channel failures; wrap() avoids double wrapping, and the cause-only constructor
 * copies the cause's message.
 */
package com.elrorio.util.connection;

import java.io.IOException;

public class ChannelIOException extends IOException {

  public static ChannelIOException wrap(Throwable e) {
    return (e instanceof ChannelIOException) ? (ChannelIOException)e : new ChannelIOException(e);
  }

  public ChannelIOException() {
  }

  public ChannelIOException(String message) {
    super(message);
  }

  public ChannelIOException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * cause must be non-null; when its message is null its toString() is used, so a bare
   * NullPointerException gives "java.lang.NullPointerException".
   */
  public ChannelIOException(Throwable cause) {
    super((cause.getMessage() != null) ? (cause.getMessage()) : cause.toString(), cause);
  }
}
