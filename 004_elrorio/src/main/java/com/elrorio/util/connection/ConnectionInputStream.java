/*
 * Adapts a StreamConnection to java.io.InputStream by forwarding single-byte and bulk reads to it.
 * The inherited read(byte[]) goes through the overridden bulk read.
 */
package com.elrorio.util.connection;

import java.io.IOException;
import java.io.InputStream;

public class ConnectionInputStream extends InputStream {

    private final StreamConnection source;

    public ConnectionInputStream(StreamConnection source) {
        this.source = source;
    }

    public int read() throws IOException {
        return source.read();
    }

    public int read(byte[] b, int offset, int length) throws IOException {
        return source.read(b, offset, length);
    }

    
}
