/*
 * Adapts a RawConnection to java.io.OutputStream by forwarding writes and flush, so stream-based
 * codecs can write to it. close() is inherited unchanged, so closing the stream does not close the
 * connection.
 */
package com.elrorio.util.connection;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class RawConnectionOutputStream extends OutputStream {

  private final RawConnection connection;

  public RawConnectionOutputStream(RawConnection connection) {
    ArgChecks.notNull(connection);
    this.connection = connection;
  }

  @Override
  public void write(int value) throws IOException {
    // The cast keeps the low 8 bits, as OutputStream requires: 0x1FF is sent as the byte 0xFF.
    connection.write((byte)value);
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    connection.write(buffer, offset, length);
  }

  @Override
  public void flush() throws IOException {
    connection.flush();
  }
}
