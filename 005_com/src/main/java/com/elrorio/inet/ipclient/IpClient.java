/*
 * Manages one TCP client connection. The constructor runs a license check and records host and
 * port; connect then opens a socket through TimedSocket, directly or through a proxy when a proxy
 * host is set, keeps its streams and tells registered listeners. disconnect closes the socket and
 * sends a disconnect event, while setSocket adopts a socket that is already open. Changes to the
 * socket, streams and listener list are made while holding the instance's own monitor.
 */
package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public class IpClient {

    /**
     * InputStream.
     */
    protected InputStream input;

    /**
     * OutputStream.
     */
    protected OutputStream output;

    /**
     * socket.
     */
    protected Socket socket;

    /**
     * hostname.
     */
    protected String hostname;

    /**
     * connectTimeout.
     */
    protected int connectTimeout;

    /**
     * port.
     */
    protected int port;

    /**
     * readTimeout.
     */
    protected int readTimeout;

    /**
     * timeout.
     */
    protected int timeout;

    /**
     * listeners.  
     */
    private Vector listeners;

    /**
     * default proxy port (1080).
     */
    private static final int DEFAULT_PROXY_PORT = 1080;

    /**
     * default proxy type.
     */
    private static final String DEFAULT_PROXY_TYPE;

    /**
     * proxyHost.
     */
    private String proxyHost;

    /**
     * proxyPort.
     */
    private int proxyPort;

    /**
     * proxyUsername.
     */
    private String proxyUsername;

    /**
     * proxyPassword.
     */
    private String proxyPassword;

    /**
     * proxyType.
     */
    private String proxyType;

    // XOR-decodes the default proxy type with a repeating five-value key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index, so indexes 0 and 5 use 29, index 7 uses 107 (7 % 5 =
            // 2) and index 9 falls to the default 47.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes the constant the same String instance as any equal pooled string.
        DEFAULT_PROXY_TYPE = new String(chars).intern();
    }

    
    /**
     * 
     * Instantiates an IpClient.
     */
    public IpClient(String hostname, 
                    int port) {
        this.input = null;
        this.output = null;
        this.socket = null;
        this.hostname = null;
        // readTimeout is later passed to setSoTimeout, which counts milliseconds, so its default
        // of 30000 means 30 seconds.
        this.connectTimeout = 30000;
        this.port = 0;
        this.readTimeout = 30000;
        this.timeout = 0;
        this.listeners = null;

        proxyHost = null;
        // These proxy defaults are the same values that clearProxySettings restores.
        proxyPort = DEFAULT_PROXY_PORT;
        proxyUsername = null;
        proxyPassword = null;
        proxyType = DEFAULT_PROXY_TYPE;

        // The check runs before host, port and listeners are stored; if it fails, a
        // RuntimeException carrying the checker's log is thrown and no instance is returned.
        LicenseChecker checker = new LicenseChecker();
            if (!checker.isValid()) {
                throw new RuntimeException(checker.getLog());
            }

        this.hostname = hostname;
        this.port = port;
        // The listener list is created only here, and the add, remove and fire methods all depend
        // on it.
        this.listeners = new Vector();
    }


    public IpClient(String hostname, 
                    int port,
                    int timeout) {
        // Only the connect timeout and the timeout field take the new value; readTimeout keeps its
        // default of 30000.
        this(hostname, port);
        this.timeout = timeout;
        this.connectTimeout = timeout;
    }


    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }


    public int getConnectTimeout() {
        return connectTimeout;
    }


    public void setInputStream(InputStream input) {
        synchronized (this) {
            this.input = input;
        }
    }


    public InputStream getInputStream() {
        return input;
    }


    public void setOutputStream(OutputStream output) {
        synchronized (this) {
            this.output = output;
        }
    }


    public OutputStream getOutputStream() {
        return output;
    }


    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }


    public int getReadTimeout() {
        return readTimeout;
    }


    public void setSocket(Socket socket)
            throws IpClientException {
        synchronized (this) {
            try {
                this.socket = socket;
                // Adopting a socket neither applies readTimeout nor fires a connected event,
                // unlike connect.
                input = socket.getInputStream();
                output = socket.getOutputStream();
                // hostname is replaced by the peer's numeric address text, and port by the remote
                // port.
                hostname = socket.getInetAddress().getHostAddress();
                port = socket.getPort();
            }
            catch (IOException e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }


    public Socket getSocket() {
        return socket;
    }


    public void setProxyAuthentication(String username,
                                String password) {
        proxyUsername = username;
        proxyPassword = password;
    }


    public void setProxyHost(String proxyHost,
                        int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }


    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }


    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }


    public synchronized void addIpClientListener(IpClientListener listener) {
        listeners.addElement(listener);
    }


    public IpClient connect()
            throws IpClientException {
        synchronized (this) {
            try {

                // A null proxy host selects a direct connection; the proxy port, credentials and
                // type are used only on the other branch.
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                }
                else {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout,
                                                   proxyHost, proxyPort, proxyUsername,
                                                   proxyPassword, proxyType);
                }

                // A zero or negative readTimeout leaves the socket's own read timeout unchanged.
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                input = socket.getInputStream();
                output = socket.getOutputStream();

                // Listeners run while this monitor is held; if one throws, the exception is
                // wrapped below even though the socket and streams are already set.
                fireIpConnected();
            }
            catch (Exception ex) {
                // Every Exception is caught here, runtime ones included, so callers see only
                // IpClientException.
                throw new IpClientException(ex.getMessage(), ex);
            }
        }
        return this;
    }


    public void disconnect()
            throws IpClientException {
        synchronized (this) {
            try {
                // Before connect or setSocket the socket is null, and the resulting failure
                // reaches the caller as IpClientException; the disconnected event fires only after
                // close succeeds.
                socket.close();
                fireIpDisconnected();
            }
            catch (Exception ex) {
                throw new IpClientException(ex.getMessage(), ex);
            }
        }
    }


    public synchronized void removeIpClientListener(IpClientListener listener) {
        listeners.removeElement(listener);
    }


    protected void fireIpConnected() {
        IpClientConnectedEvent event = new IpClientConnectedEvent(this, hostname, port);
        Vector targets;
        synchronized (this) {
            // The copy is taken under the lock, so a listener that adds or removes listeners
            // during its callback does not change the loop below.
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((IpClientListener) targets.elementAt(i)).connected(event);
        }
    }


    protected void fireIpDisconnected() {
        IpClientDisconnectedEvent event = new IpClientDisconnectedEvent(this, hostname, port);
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        // Same snapshot pattern as fireIpConnected, so listeners may unregister themselves while
        // being told of the disconnect.
        for (int i = 0; i < targets.size(); i++) {
            ((IpClientListener) targets.elementAt(i)).disconnected(event);
        }
    }
    
    public static int initCount;
}
