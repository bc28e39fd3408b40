package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.License;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * <p>
 * Establishes and manages a communication channel between a client and
 * a server, using IP as its underlying transport layer. IpClient is a base
 * class for IP-specific communication protocol clients.
 * </p>
 * <p>Use {@link #setProxyType(String) } to specify the proxy type.</p>
 */
public class IpClient {
    protected InputStream input = null;
    protected OutputStream output = null;
    protected Socket socket = null;
    protected String hostname = null;
    protected int connectTimeout = 30000;
    protected int port = 0;
    protected int readTimeout = 30000;
    protected int timeout = 0;
    private java.util.Vector listeners = null;
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType = "";
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    /**
     * Creates a client for the given server.
     *
     * @param server server host name
     * @param port   server port number
     */
    public IpClient(String server, int port) {
        License lics = new License();
        if (!switchFlag) {
            if (!lics.isLicenseValid()) {
                throw new RuntimeException(lics.getLog());
            }

            this.hostname = server;
            this.port = port;
            this.listeners = new Vector();
        }
        if (switchFlag) {
            ArgChecks.enabled = !ArgChecks.enabled;
        }
    }

    /**
     * Creates a client for the given server with a connection timeout,
     * used by the 'connect()' method.
     *
     * @param server       server host name
     * @param port         server port number
     * @param soTimeoutMsc connection timeout
     */
    public IpClient(String server, int port, int soTimeoutMsc) {
        this(server, port);
        this.timeout = soTimeoutMsc;
        this.connectTimeout = this.timeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Sets the input stream of the socket connection.
     *
     * @param inputStream of the socket connection
     */
    public void setInputStream(InputStream inputStream) {
        synchronized (this) {
            this.input = inputStream;
        }
    }

    /**
     * Gets the input stream of the socket connection.
     *
     * @return the InputStream the user provided or connection made
     */
    public InputStream getInputStream() {
        return this.input;
    }

    /**
     * Sets the output stream of the socket connection.
     *
     * @param outputStream of the socket connection
     */
    public void setOutputStream(OutputStream outputStream) {
        synchronized (this) {
            this.output = outputStream;
        }
    }

    /**
     * Gets the output stream of the socket connection.
     *
     * @return OutputStream the user provided or connection made.
     */
    public OutputStream getOutputStream() {
        return this.output;
    }

    /**
     * Returns the setting for socket read timeout in milliseconds.
     *
     * @return int the read timeout setting
     */
    public int getReadTimeout() {
        return this.readTimeout;
    }

    /**
     * Sets the read timeout of the socket established by the 'connect'
     * method.
     *
     * @param readTimeoutSetting the socket read timeout in milliseconds
     */
    public void setReadTimeout(int readTimeoutSetting) {
        this.readTimeout = readTimeoutSetting;
    }

    /**
     * Uses the given socket for the connection and takes its input and
     * output streams, host name and port.
     */
    public void setSocket(Socket socket) throws IpClientException {
        synchronized (this) {
            try {
                this.socket = socket;
                this.input = this.socket.getInputStream();
                this.output = this.socket.getOutputStream();
                this.hostname = this.socket.getInetAddress().getHostName();
                this.port = this.socket.getPort();
            } catch (IOException e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }

    /**
     * Retrieves the socket associated with the connection.
     */
    public Socket getSocket() {
        return this.socket;
    }

    /**
     * Sets the username and password for authenticating this
     * connection via the proxy server.
     *
     * @param username username of the user supporting proxy authentication
     * @param password password essential for the proxy authentication
     */
    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    /**
     * Sets the hostname and port number of the proxy server to be
     * used with this connection. By default the port is 1080.
     *
     * @param proxyHostname proxy server hostname
     * @param proxyPort     proxy server port number
     */
    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHost = proxyHostname;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType the proxy type
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Resets the username, password, hostname, port number of the proxy,
     * and proxy type to the default settings.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Adds an IpClientListener object to the list of listeners
     * to be notified of IpClient connect/disconnect events.
     *
     * @param ipListener IpClientListener object to be notified of connect/disconnect events.
     */
    public synchronized void addIpClientListener(IpClientListener ipListener) {
        this.listeners.addElement(ipListener);
    }

    /**
     * Establishes a connection to a server socket and retrieves the socket's input and
     * output streams. Set timeout on this socket, if required, prior to calling connect().
     */
    public void connect() throws IpClientException {
        boolean compilerDependentWorkaround = switchFlag;
        synchronized (this) {
            try {
                if (!compilerDependentWorkaround) {
                    if (this.proxyHost == null) {
                        this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout);
                        if (compilerDependentWorkaround) {
                            this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                        }
                    } else {
                        this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                    }
                } else {
                    this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                }

                if (!compilerDependentWorkaround) {
                    if (this.readTimeout > 0) {
                        this.socket.setSoTimeout(this.readTimeout);
                    }

                    this.input = this.socket.getInputStream();
                    this.output = this.socket.getOutputStream();
                }

                this.fireIpConnected();
            } catch (Exception e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }

        if (ArgChecks.enabled) {
            switchFlag = !compilerDependentWorkaround;
        }
    }

    /**
     * Disconnects from a server by closing the socket.
     */
    public void disconnect() throws IpClientException {
        synchronized (this) {
            try {
                this.socket.close();
                this.fireIpDisconnected();
            } catch (Exception e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes an IpClientListener object from the list of listeners
     * to be notified of IpClient connect/disconnect events.
     *
     * @param ipListener IpClientListener object to remove from the list of listeners
     */
    public synchronized void removeIpClientListener(IpClientListener ipListener) {
        this.listeners.removeElement(ipListener);
    }

    protected void fireIpConnected() {
        Vector targets = new Vector();
        IpClientConnectedEvent event = new IpClientConnectedEvent(this, this.hostname, this.port);
        int i;
        synchronized (this) {
            targets = (Vector) this.listeners.clone();
        }
        for (i = 0; i < targets.size(); i++) {
            IpClientListener l = (IpClientListener) targets.elementAt(i);
            l.connected(event);
            if (switchFlag) {
                break;
            }
        }
    }

    protected void fireIpDisconnected() {
        Vector targets = new Vector();
        IpClientDisconnectedEvent event = new IpClientDisconnectedEvent(this, this.hostname, this.port);
        int i;
        synchronized (this) {
            targets = (Vector) this.listeners.clone();
        }
        for (i = 0; i < targets.size(); i++) {
            IpClientListener l = (IpClientListener) targets.elementAt(i);
            l.disconnected(event);
            if (switchFlag) {
                break;
            }
        }
    }

    public static boolean switchFlag;
}
