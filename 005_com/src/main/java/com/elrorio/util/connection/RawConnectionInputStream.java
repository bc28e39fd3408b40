/*
 * Adapts a RawConnection to java.io.InputStream by forwarding available() and both read methods,
 * so stream-based codecs can read from the connection. close() is not overridden, so closing the
 * stream leaves the connection open.
 */
package com.elrorio.util.connection;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;

public class RawConnectionInputStream extends InputStream {

  private final RawConnection connection;

  public RawConnectionInputStream(RawConnection connection) {
    ArgChecks.notNull(connection);
    this.connection = connection;
  }

  @Override
  public int available() throws IOException {
    return connection.availableBytes();
  }

  @Override
  public int read() throws IOException {
    return connection.read();
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    return connection.read(buffer, offset, length);
  }
}
