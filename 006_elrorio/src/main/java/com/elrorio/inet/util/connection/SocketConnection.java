/*
 * Wraps one TCP socket and fetches its input and output streams once, in the constructor, so every
 * later call returns the same stream objects. Address, port and timeout calls go straight to the
 * socket. close marks the connection closed and closes the socket, ignoring any IOException.
 * isClosed also reports a socket that was closed through some other path.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection over a TCP socket.
 */
public class SocketConnection implements Connection {

    protected final Socket socket;

    private final InputStream input;

    private final OutputStream output;

    private boolean closed;

    /**
     * Socket.getInputStream throws IOException when the socket is not connected or already closed,
     * so construction fails for such sockets.
     */
    public SocketConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    public Socket getSocket() {
        return socket;
    }

    public String getRemoteAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long millis) throws IOException {
        // The value is narrowed to int for Socket.setSoTimeout, where 0 means reads wait without
        // limit.
        socket.setSoTimeout((int) millis);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Closing twice is harmless; the flag is set before the socket close, so a failed close still
     * counts as closed.
     */
    public synchronized void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public synchronized boolean isClosed() {
        // Also true when the socket was closed directly, even though close() here was never
        // called.
        return closed || socket.isClosed();
    }

    /**
     * Gives host:port of the remote end, using the numeric address.
     */
    public String toString() {
        return getRemoteAddress() + ':' + getRemotePort();
    }
}
