package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

/**
 * Contains connection parameters.
 *
 */
public class ConnectionParameters implements Serializable {
    /** Value that represents a socket that blocks until the read is complete. */
    public static final int INFINITE_TIMEOUT = 0;

    private String host;
    private int port;
    private int connectionTimeout;
    private int soTimeout;

    private int sendBuffer = -1;
    private int receiveBuffer = -1;

    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUserId = null;
    private String proxyPassword = null;
    private String proxyType = ConnectionParameters.messages[1];

    private static final String[] messages = {decodeString(""), decodeString(""), decodeString("")};

    /**
     * Constructor creates an instance with a specific host, port and connection timeout.
     *
     * @param host                      host to connect to.
     * @param port                      port to connect to.
     * @param connectionTimeout         timeout for connection attempts.
     * @throws IllegalArgumentException if parameters are out of range.
     * @throws NullPointerException     if host is <code>null</code>.
     */
    public ConnectionParameters(final String host, final int port, final int connectionTimeout) {
        this.setHost(host);
        this.setPort(port);
        this.setConnectionTimeout(connectionTimeout);
        this.setSoTimeout(ConnectionParameters.INFINITE_TIMEOUT);
    }

    /**
     * Constructor creates an instance with a specific host, port and connection timeout.
     *
     * @param host                      host to connect to.
     * @param port                      port to connect to.
     * @param connectionTimeout         timeout for connection attempts.
     * @param sendBuffer                send buffer size for socket (bytes).
     * @param receiveBuffer             receive buffer size for socket (bytes).
     * @throws IllegalArgumentException if parameters are out of range.
     * @throws NullPointerException     if host is <code>null</code>.
     */
    public ConnectionParameters(final String host, final int port, final int connectionTimeout, final int sendBuffer, final int receiveBuffer) {
        this.setHost(host);
        this.setPort(port);
        this.setConnectionTimeout(connectionTimeout);
        this.setSoTimeout(ConnectionParameters.INFINITE_TIMEOUT);
        this.setSendBuffer(sendBuffer);
        this.setReceiveBuffer(receiveBuffer);
    }

    /**
     * Constructor creates an instance with a specific host and port (using an infinite timeout).
     *
     * @param host                    host to connect to.
     * @param port                    port to connect to.
     * @throws IllegalArgumentException if parameters are out of range.
     * @throws NullPointerException     if host is <code>null</code>.
     */
    public ConnectionParameters(final String host, final int port) {
        this(host, port, ConnectionParameters.INFINITE_TIMEOUT);
    }

    /**
     * Constructor creates an instance with a specific host and port (using an infinite timeout).
     *
     * @param host                      host to connect to.
     * @param port                      port to connect to.
     * @param sendBuffer                size of the socket send buffer.
     * @param receiveBuffer             size of the socket receive buffer.
     * @throws IllegalArgumentException if parameters are out of range.
     * @throws NullPointerException     if host is <code>null</code>.
     */
    public ConnectionParameters(final String host, final int port, final int sendBuffer, final int receiveBuffer) {
        this(host, port, ConnectionParameters.INFINITE_TIMEOUT, sendBuffer, receiveBuffer);
    }

    /**
     * Constructor creates a copy of the given instance.
     *
     * @param connectionParameters      values to copy to create a new instance.
     * @throws IllegalArgumentException if connectionParameters is out of range.
     * @throws NullPointerException     if connectionParameters is <code>null</code>.
     */
    public ConnectionParameters(final ConnectionParameters connectionParameters) {
        this.setHost(connectionParameters.host);
        this.setPort(connectionParameters.port);
        this.setConnectionTimeout(connectionParameters.connectionTimeout);
        this.setSoTimeout(connectionParameters.soTimeout);
        this.setSendBuffer(connectionParameters.sendBuffer);
        this.setReceiveBuffer(connectionParameters.receiveBuffer);

        if (connectionParameters.proxyHost != null) {
            this.setProxyHost(connectionParameters.proxyHost);
            this.setProxyPort(connectionParameters.proxyPort);
            this.setProxyUserId(connectionParameters.proxyUserId);
            this.setProxyPassword(connectionParameters.proxyPassword);
            this.setProxyType(connectionParameters.proxyType);
        }
    }

    /**
     * Constructor creates an instance with a specific host, port and connection timeout.
     *
     * @param host                      host to connect to.
     * @param port                      port to connect to.
     * @param connectionTimeout         timeout for connection attempts.
     * @param proxyHost                 proxy host.
     * @param proxyPort                 proxy port.
     * @param proxyUserId               proxy user id.
     * @param proxyPassword             proxy password.
     * @param proxyType                 proxy type.
     * @throws IllegalArgumentException if parameters are out of range.
     * @throws NullPointerException     if host is <code>null</code>.
     */
    public ConnectionParameters(final String host, final int port, final int connectionTimeout, final String proxyHost, final int proxyPort, final String proxyUserId, final String proxyPassword, final String proxyType) {
        this(host, port, connectionTimeout);

        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * Returns socket send buffer size in bytes.
     *
     * @return socket send buffer size in bytes.
     */
    public synchronized int getSendBuffer() {
        return this.sendBuffer;
    }

    /**
     * Sets socket send buffer size in bytes.
     *
     * @param sendBuffer socket send buffer size in bytes.
     */
    public synchronized void setSendBuffer(final int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    /**
     * Returns socket receive buffer size in bytes.
     *
     * @return socket receive buffer size in bytes.
     */
    public synchronized int getReceiveBuffer() {
        return this.receiveBuffer;
    }

    /**
     * Sets socket receive buffer size in bytes.
     *
     * @param receiveBuffer socket receive buffer size in bytes.
     */
    public synchronized void setReceiveBuffer(final int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    /**
     * Returns the host to connect to.
     *
     * @return host to connect to.
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Returns the port to connect to.
     *
     * @return port to connect to.
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Returns the timeout period for connection attempts.
     *
     * @return the timeout period for connection attempts.
     */
    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    /**
     * Returns the socket timeout period.
     *
     * @return the socket timeout period.
     */
    public int getSoTimeout() {
        return this.soTimeout;
    }

    /**
     * Sets the host to connect to.
     *
     * @param host host to connect to.
     * @throws NullPointerException if host is <code>null</code>.
     */
    public void setHost(final String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    /**
     * Sets the port to connect to.
     *
     * @param port port to connect to.
     */
    public void setPort(final int port) {
        Assert.inRangeInclusive(port, 0L, 65535L, ConnectionParameters.messages[0]);
        this.port = port;
    }

    /**
     * Sets the timeout period for connection attempts.
     *
     * @param connectionTimeout timeout period for connection attempts.
     * @throws IllegalArgumentException if connectionTimeout is out of range.
     */
    public void setConnectionTimeout(final int connectionTimeout) {
        Assert.greaterOrEqual(connectionTimeout, 0L, ConnectionParameters.messages[0]);
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Sets the socket timeout period.
     *
     * @param soTimeout socket timeout period.
     */
    public void setSoTimeout(final int soTimeout) {
        Assert.greaterOrEqual(soTimeout, 0L, ConnectionParameters.messages[2]);
        this.soTimeout = soTimeout;
    }

    /**
     * Creates a new socket.
     *
     * @return a new socket.
     * @throws IOException if there is a problem establishing a connection.
     */
    public Socket createSocket() throws IOException {
        Socket socket = null;

        if (this.proxyHost == null) {
            socket = TimedSocket.getSocket(this.host, this.port, this.connectionTimeout, this.sendBuffer, this.receiveBuffer);
        } else {
            socket = TimedSocket.getSocket(this.host, this.port, this.connectionTimeout, this.proxyHost, this.proxyPort, this.proxyUserId, this.proxyPassword, this.proxyType);
        }

        socket.setSoTimeout(this.soTimeout);

        return socket;
    }

    /**
     * Returns the proxyHost.
     *
     * @return proxyHost.
     */
    public String getProxyHost() {
        return this.proxyHost;
    }

    /**
     * Sets the proxyHost.
     *
     * @param proxyHost proxyHost.
     */
    public void setProxyHost(final String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * Returns the proxyPassword.
     *
     * @return proxyPassword.
     */
    public String getProxyPassword() {
        return this.proxyPassword;
    }

    /**
     * Sets the proxyPassword.
     *
     * @param proxyPassword proxyPassword.
     */
    public void setProxyPassword(final String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * Returns the proxyPort.
     *
     * @return proxyPort.
     */
    public int getProxyPort() {
        return this.proxyPort;
    }

    /**
     * Sets the proxyPort.
     *
     * @param proxyPort proxyPort.
     */
    public void setProxyPort(final int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Returns the proxyType.
     *
     * @return proxyType.
     */
    public String getProxyType() {
        return this.proxyType;
    }

    /**
     * Sets the proxyType.
     *
     * @param proxyType proxyType.
     */
    public void setProxyType(final String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Returns the proxyUserId.
     *
     * @return proxyUserId.
     */
    public String getProxyUserId() {
        return this.proxyUserId;
    }

    /**
     * Sets the proxyUserId.
     *
     * @param proxyUserId proxyUserId.
     */
    public void setProxyUserId(final String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '#';
        }
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char c = charArray[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 8;
                    break;
                }
                case 1: {
                    key = 79;
                    break;
                }
                case 2: {
                    key = 24;
                    break;
                }
                case 3: {
                    key = 71;
                    break;
                }
                default: {
                    key = 35;
                    break;
                }
            }
            charArray[i] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }

}
