/*
 * Declares a connection opened by connect to a host and port; its streams and socket are then
 * available until close releases them.
 */
package com.elrorio.inet.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface Connection {
    /**
     * In both shown implementations, a null factory means a plain socket is opened with the given
     * timeout.
     */
    public void connect(SocketStreamFactory socketStreamFactory, String host, int port, long timeout) throws Exception;
    public InputStream getInputStream();
    public OutputStream getOutputStream();
    public Socket getSocket();
    public void close();
}
