/*
 * Implements both FTP connection forms over java.net sockets: openOutgoing connects to the server,
 * directly or through TimedSocket for a proxy, while prepareIncoming binds a listening socket and
 * openIncoming takes one connection from it. The resulting socket is kept in a field that isOpen,
 * close and the stream getters use, so the stream getters need a socket set by an open call.
 * Compression and buffer sizes are stored beforehand and applied when streams or sockets are
 * created.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * {@link FtpConnection} over a plain TCP socket. With compression on (MODE Z) the streams inflate
 * what they read and deflate what they write.
 */
public class SocketConnection implements FtpConnection {

    private Socket socket;
    private ServerSocket serverSocket;
    private boolean compression;
    /**
     * -1 means not set; only positive sizes are applied, so 0 also leaves the system default.
     */
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;

    @Override
    public void openOutgoing(String host, int port, int timeout, int linger, boolean keepAlive) throws FtpException {
        try {
            // Buffer sizes go on the unconnected socket because the receive size can shape the TCP
            // window chosen when the connection is made.
            socket = new Socket();
            if (sendBufferSize > 0) {
                socket.setSendBufferSize(sendBufferSize);
            }
            if (receiveBufferSize > 0) {
                socket.setReceiveBufferSize(receiveBufferSize);
            }
            socket.connect(new InetSocketAddress(host, port), timeout);
            configure(timeout, linger, keepAlive);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    @Override
    public void openOutgoing(String host, int port, int timeout, boolean keepAlive, int linger, String proxyHost,
                             int proxyPort, String proxyUser, String proxyPassword, String proxyType)
            throws FtpException {
        try {
            socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                    proxyType);
            configure(timeout, linger, keepAlive);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void configure(int timeout, int linger, boolean keepAlive) throws IOException {
        socket.setSoTimeout(timeout);
        // A negative linger turns SO_LINGER off; linger 5 turns it on, so close waits up to 5
        // seconds for unsent data.
        socket.setSoLinger(linger >= 0, Math.max(linger, 0));
        socket.setKeepAlive(keepAlive);
    }

    /**
     * Listens on the first free port of the range; a range of 0 takes any free port.
     */
    @Override
    public void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException {
        IOException last = null;
        // The loop runs at least once, so a failure always leaves last set; with portStart 5000
        // and portEnd 4990 only 5000 is tried, and port 0 binds any free port.
        for (int port = portStart; port <= Math.max(portStart, portEnd); port++) {
            try {
                serverSocket = new ServerSocket();
                if (receiveBufferSize > 0) {
                    serverSocket.setReceiveBufferSize(receiveBufferSize);
                }
                serverSocket.bind(new InetSocketAddress(port));
                serverSocket.setSoTimeout(timeout);
                return;
            } catch (IOException e) {
                IoUtils.closeQuietly(serverSocket);
                last = e;
            }
        }
        serverSocket = null;
        throw new FtpException(last.getMessage(), last);
    }

    @Override
    public void openIncoming(int timeout, int linger) throws FtpException {
        try {
            socket = serverSocket.accept();
            configure(timeout, linger, false);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(serverSocket);
        }
    }

    @Override
    public boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(socket);
        // Clearing the field makes isOpen false.
        socket = null;
    }

    @Override
    public InputStream getInputStream() throws FtpException {
        try {
            InputStream in = socket.getInputStream();
            // With compression on, each call wraps the socket stream anew, so a transfer should
            // fetch its stream once and keep it.
            return compression ? new InflaterInputStream(in) : in;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws FtpException {
        try {
            OutputStream out = socket.getOutputStream();
            // A DeflaterOutputStream must be finished or closed to write its last compressed
            // block.
            return compression ? new DeflaterOutputStream(out) : out;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    @Override
    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    @Override
    public void setSendBufferSize(int size) {
        this.sendBufferSize = size;
    }

    @Override
    public void setReceiveBufferSize(int size) {
        this.receiveBufferSize = size;
    }

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }
}
