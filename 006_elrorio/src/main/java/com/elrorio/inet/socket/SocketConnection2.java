/*
 * Wraps a client TCP socket with a host, port, timeouts, optional proxy settings and a list of
 * connection listeners. A caller creates it with a target, optionally configures it through the
 * setters, then calls connect. connect picks a direct or proxied socket from TimedSocket, applies
 * the read timeout, captures the streams and notifies listeners; disconnect closes the socket and
 * notifies again. attachSocket swaps in an already connected socket, such as one returned by a
 * secure negotiation. Socket and stream changes happen under the object's lock, and the static
 * reverseMode and Event.flag are read and toggled during construction and connect.
 */
package com.elrorio.inet.socket;

import com.elrorio.inet.ConnectionListener;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public class SocketConnection2 {

    protected InputStream inputStream;

    protected OutputStream outputStream;

    protected Socket socket;

    protected String host;

    protected int connectTimeout;  // connect() to Server will wait for timeout period, then produce an exception.

    protected int port;

    protected int soTimeout;      // I/O Operations will be cancelled after timeout.

    /**
     * Set only by the three-argument constructor, and otherwise 0.
     */
    protected int defaultTimeout;

    /**
     * Listeners are added and removed under the object's lock, and notifications iterate over a
     * copy of this list.
     */
    private Vector listeners;

    private static final int DEFAULT_PROXY_PORT = 1080;

    private static final String DEFAULT_PROXY_TYPE;

    private String proxyHost;

    private int proxyPort;

    private String proxyUsername;

    private String proxyPassword;

    private String proxyType;

    public static boolean reverseMode = false;

    /**
     * Connect and read timeouts start at 30000 ms and the proxy port at 1080. Host, port and the
     * listener list are assigned only after the check passes.
     */
    public SocketConnection2(String host, int port) {
        // reverseMode is read once into a local, and that snapshot decides whether Event.flag is
        // toggled below.
        boolean reverse = reverseMode;
        this.inputStream = null;
        this.outputStream = null;
        this.socket = null;
        this.host = null;
        this.connectTimeout = 30000;
        this.port = 0;
        this.soTimeout = 30000;
        this.defaultTimeout = 0;
        this.listeners = null;
        this.proxyHost = null;
        this.proxyPort = 1080;
        this.proxyUsername = null;
        this.proxyPassword = null;
        this.proxyType = DEFAULT_PROXY_TYPE;
        // Refuse to create the connection when the library check fails.
        com.elrorio.util.LicenseCheck licenseCheck = new com.elrorio.util.LicenseCheck();
        if(!licenseCheck.isValid()) {
            throw new RuntimeException(licenseCheck.getMessage());
        } else {
            this.host = host;
            this.port = port;
            this.listeners = new Vector();
            if(reverse) {
                Event.flag = !Event.flag;
            }

        }
    }

    /**
     * The given timeout replaces only the connect timeout. The read timeout stays at 30000 ms
     * unless it is set separately.
     */
    public SocketConnection2(String host, int port, int defaultTimeout) {
        this(host, port);
        this.defaultTimeout = defaultTimeout;
        this.connectTimeout = defaultTimeout;
    }

    public void setConnectTimeout(int aTimeout) {
        this.connectTimeout = aTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setInputStream(InputStream is) {
        synchronized(this) {
            this.inputStream = is;
        }
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public void setOutputStream(OutputStream os) {
        synchronized(this) {
            this.outputStream = os;
        }
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public void setSoTimeout(int anSoTimeout) {
        this.soTimeout = anSoTimeout;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    /**
     * The streams, host and port are refreshed from the given connected socket, but the read
     * timeout is not reapplied to it. Any IOException is wrapped in a ConnectionException.
     */
    public void attachSocket(Socket anSocket) throws ConnectionException {
        synchronized(this) {
            try {
                this.socket = anSocket;
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                this.host = this.socket.getInetAddress().getHostName();
                this.port = this.socket.getPort();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage(), e);
            }
        }
    }

    public Socket getSocket() {
        return this.socket;
    }

    public void setProxyCredentials(String anUsername, String aPassword) {
        this.proxyUsername = anUsername;
        this.proxyPassword = aPassword;
    }

    public void setProxy(String anHost, int aPort) {
        this.proxyHost = anHost;
        this.proxyPort = aPort;
    }

    public void setProxyType(String aProxyType) {
        this.proxyType = aProxyType;
    }

    /**
     * Restores the constructor's proxy defaults: no host, port 1080, no credentials and the
     * default type.
     */
    public void resetProxy() {
        this.setProxyCredentials((String)null, (String)null);
        this.setProxy((String)null, 1080);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    public synchronized void addListener(ConnectionListener aListener) {
        this.listeners.addElement(aListener);
    }

    public void connect() throws ConnectionException {
        // This snapshot, not any later change to reverseMode, governs the extra socket call below
        // and the value written back at the end.
        boolean reverse = reverseMode;
        synchronized(this) {
            try {
                if(this.proxyHost == null) {
                    this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
                    if(reverse) {
                        // When the snapshot is true, the proxy overload is also called with
                        // proxyHost still null, and its socket replaces the one just obtained.
                        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                    }
                } else {
                    this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                }

                // A read timeout of 0 or less is not applied, so the socket keeps the timeout it
                // was created with.
                if(this.soTimeout > 0) {
                    this.socket.setSoTimeout(this.soTimeout);
                }

                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                // Listeners are notified while this thread still holds the lock, and
                // notifyConnected's own synchronized block re-enters it.
                this.notifyConnected();
            } catch (Exception e) {
                // Any failure, including one thrown by a listener, surfaces as a
                // ConnectionException that carries the original cause.
                throw new ConnectionException(e.getMessage(), e);
            }
        }

        // This runs after the lock is released and only when Event.flag is set; reverseMode then
        // becomes the opposite of the snapshot taken on entry.
        if(Event.flag) {
            reverseMode = !reverse;
        }

    }

    public void disconnect() throws ConnectionException {
        synchronized(this) {
            try {
                // If connect was never called the socket is null, and the resulting exception is
                // wrapped like any other.
                this.socket.close();
                this.notifyDisconnected();
            } catch (Exception e) {
                throw new ConnectionException(e.getMessage(), e);
            }
        }
    }

    public synchronized void removeListener(ConnectionListener aListener) {
        this.listeners.removeElement(aListener);
    }

    /**
     * The list is copied under the lock so listeners can add or remove themselves during a
     * callback without changing this pass. When the reverseMode snapshot is true the loop stops
     * after the first listener, so with three listeners only the first gets the event.
     */
    protected void notifyConnected() {
        boolean reverse = reverseMode;
        Vector cloned = new Vector();
        int i = 0;
        ConnectedEvent event = new ConnectedEvent(this, this.host, this.port);
        synchronized(this) {
            cloned = (Vector)this.listeners.clone();
            i = 0;
        }

        while(i < cloned.size()) {
            ((ConnectionListener)cloned.elementAt(i)).connected(event);
            ++i;
            if(reverse) {
                break;
            }
        }
    }

    /**
     * Uses the same copy-then-iterate pattern as notifyConnected, with the same stop after one
     * listener when the reverseMode snapshot is true.
     */
    protected void notifyDisconnected() {
        boolean reverse = reverseMode;
        Vector cloned = new Vector();
        int i = 0;
        DisconnectedEvent event = new DisconnectedEvent(this, this.host, this.port);
        synchronized(this) {
            cloned = (Vector)this.listeners.clone();
            i = 0;
        }

        while(i < cloned.size()) {
            ((ConnectionListener)cloned.elementAt(i)).disconnected(event);
            ++i;
            if(reverse) {
                break;
            }
        }
    }

    static {
        DEFAULT_PROXY_TYPE = xorDecode(xorChars(""));
    }

    /**
     * Only a one-character string is changed, by XOR with 48. Strings of other lengths pass
     * through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 48;
        }

        return chars;
    }

    // Undoes the XOR scrambling of the stored string constants.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        // Keys cycle through 73, 116, 30, 66 and 48 by index modulo 5. For example, index 4 gives
        // key 48.
        for(int index = 0; length > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 48;
            }

            target[position] = (char)(current ^ key);
        }

        return new String(buffer).intern();
    }
}
