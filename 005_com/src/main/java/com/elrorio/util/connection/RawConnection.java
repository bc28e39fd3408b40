/*
 * Blocking byte connection that adds pull-style reads and a count of the bytes readable now.
 */
package com.elrorio.util.connection;

public interface RawConnection extends ByteConnection {

  int read() throws ConnectionException;

  int read(byte[] buffer, int offset, int length) throws ConnectionException;

  int availableBytes() throws ConnectionException;
}
