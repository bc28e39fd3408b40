/*
 * Adapts one HTTP request to the server's Connection interface, so a web session can be handled
 * like a socket session. The four endpoint values are read from the request when the object is
 * built. The streams, the timeout and the closed flag are simply stored.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/** The connection of a web session: the addresses of the HTTP request it was opened by. */
public class WebConnection implements Connection {

    private final String remoteAddress;
    private final int remotePort;
    private final String localAddress;
    private final int localPort;
    private final InputStream in;
    private final OutputStream out;
    /**
     * The timeout starts at 0 and is only stored and returned; nothing in this class waits or
     * expires because of it.
     */
    private long timeout;
    private boolean closed;

    public WebConnection(HttpServletRequest request, InputStream in, OutputStream out) {
        Assert.notNull(request);
        // The addresses are copied into fields here, so the getters keep working after the servlet
        // request itself is finished or recycled.
        remoteAddress = request.getRemoteAddr();
        remotePort = request.getRemotePort();
        localAddress = request.getLocalAddr();
        localPort = request.getLocalPort();
        // The streams are not checked, so either one may be null if the caller passes null.
        this.in = in;
        this.out = out;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long millis) {
        timeout = millis;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Closing only sets the flag and leaves the streams open. The method is synchronized so that
     * isClosed on another thread sees the change.
     */
    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
