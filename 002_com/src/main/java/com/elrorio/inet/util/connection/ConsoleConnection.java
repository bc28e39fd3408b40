/*
 * A connection over System.in and System.out with empty addresses, port 0 and timeout 0;
 * setTimeout does nothing.
 */
package com.elrorio.inet.util.connection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The connection of the console client's session: the process's standard input and output.
 */
public class ConsoleConnection implements Connection {

    private boolean closed;

    public String getRemoteAddress() {
        return "";
    }

    public int getRemotePort() {
        return 0;
    }

    public String getLocalAddress() {
        return "";
    }

    public int getLocalPort() {
        return 0;
    }

    public long getTimeout() {
        return 0;
    }

    public void setTimeout(long millis) {
    }

    public InputStream getInputStream() {
        return System.in;
    }

    public OutputStream getOutputStream() {
        return System.out;
    }

    /**
     * Only records the flag for isClosed; the standard streams are not closed and stay usable.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
