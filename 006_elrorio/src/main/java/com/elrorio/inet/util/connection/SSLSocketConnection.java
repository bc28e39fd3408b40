package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A connection that runs TLS over the socket of a plain connection.
 * As owner it closes the plain socket with itself; with shutdownSSL it ends TLS (close_notify) on close,
 * otherwise it leaves the plain connection open, e.g. to go on in clear text.
 */
public class SSLSocketConnection implements Connection {

    private final SocketConnection plain;

    private final SSLSocket socket;

    private final InputStream input;

    private final OutputStream output;

    private boolean owner;

    private boolean shutdownSSL;

    private boolean closed;

    public SSLSocketConnection(SocketConnection plain, SSLSocketFactory factory) throws IOException {
        this.plain = plain;
        Socket s = plain.getSocket();
        // The TLS socket layers over the existing socket, with the same peer address and port.
        // With autoClose false, closing it leaves the plain socket open, so owner alone decides
        // whether the plain socket is closed.
        this.socket = (SSLSocket) factory.createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), false);
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    public SSLSocket getSocket() {
        return socket;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /** The plain connection under the TLS layer. */
    public SocketConnection toSocketConnection() {
        // Lets a caller return to the plain connection, e.g. to continue in clear text after TLS
        // ends.
        return plain;
    }

    public String getRemoteAddress() {
        return plain.getRemoteAddress();
    }

    public int getRemotePort() {
        return plain.getRemotePort();
    }

    public String getLocalAddress() {
        return plain.getLocalAddress();
    }

    public int getLocalPort() {
        return plain.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long millis) throws IOException {
        socket.setSoTimeout((int) millis);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public synchronized void close() {
        // closed is set first, so any later close does nothing, even if this one failed.
        if (closed)
            return;
        closed = true;
        try {
            // Without shutdownSSL the TLS socket is never closed here, so no close_notify is sent.
            if (shutdownSSL)
                socket.close();
        } catch (IOException e) {
        }
        // owner is false by default, so the plain connection stays open unless setOwner(true) was
        // called.
        if (owner)
            plain.close();
    }

    /**
     * Reports only this wrapper's own close, not the state of the socket underneath.
     */
    public synchronized boolean isClosed() {
        return closed;
    }
}
