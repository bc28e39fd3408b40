package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.transport.connection.ConnectionException;

public interface Channel$Writer {

    /**
     * Returns the chunk size to write/buffer.
     */
    int write(byte[] bytes, int off, int len, boolean ext) throws ConnectionException;

    void adjustWindow(long bytes);

    void close();
}
