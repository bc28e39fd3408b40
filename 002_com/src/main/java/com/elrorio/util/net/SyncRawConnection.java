/*
 * Adds single-byte and buffer-range reads and writes to Connection, each declaring
 * ConnectionException.
 */
package com.elrorio.util.net;

public interface SyncRawConnection extends Connection {
    int read() throws ConnectionException;

    int read(byte[] buffer, int offset, int length) throws ConnectionException;

    void write(byte[] buffer, int offset, int length) throws ConnectionException;

    void write(byte b) throws ConnectionException;
}
