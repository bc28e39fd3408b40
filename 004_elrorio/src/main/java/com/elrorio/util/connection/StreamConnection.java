/*
 * Extends Connection with byte-level reads, writes and flush, each of which may throw
 * IoConnectionException; the two stream adapter classes forward to these methods.
 */
package com.elrorio.util.connection;

public interface StreamConnection extends Connection {

    int read() throws IoConnectionException;

    int read(byte[] b, int offset, int length) throws IoConnectionException;

    void write(byte b) throws IoConnectionException;

    void write(byte[] b, int offset, int length) throws IoConnectionException;

    void flush() throws IoConnectionException;

}
