package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Creates the socket of a proxy {@link Connection} and the streams over it.
 */
public interface SocketStreamFactory {

    /**
     * Streams are asked for separately so an implementation can wrap them.
     */
    Socket createSocket(String host, int port) throws IOException;

    InputStream getInputStream(Socket socket) throws IOException;

    OutputStream getOutputStream(Socket socket) throws IOException;
}
