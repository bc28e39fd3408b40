package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream to a peer (a socket, or a channel inside another protocol).
 */
public interface Connection {

    String getRemoteAddress();

    int getRemotePort();

    String getLocalAddress();

    int getLocalPort();

    /**
     * Timeouts are in milliseconds. The socket-based implementations map them to the socket read
     * timeout.
     */
    long getTimeout() throws IOException;

    void setTimeout(long millis) throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    /**
     * close throws nothing; isClosed reports the result afterwards.
     */
    void close();

    boolean isClosed();
}
