package com.elrorio.util.connection;

/**
 * A connection that carries a stream of bytes; reading is left to the sub-interfaces
 * (blocking in {@link RawConnection}, by callbacks in {@link AsyncRawConnection}).
 */
public interface ByteConnection extends Connection {

  /**
   * Writes may stay buffered until flush is called.
   */
  void write(byte b) throws ConnectionException;

  /**
   * Writes length bytes of buffer, starting at offset.
   */
  void write(byte[] buffer, int offset, int length) throws ConnectionException;

  void flush() throws ConnectionException;
}
