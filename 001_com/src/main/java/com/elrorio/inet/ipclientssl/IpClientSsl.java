package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.ArgChecks;

import javax.net.ssl.SSLContext;

public class IpClientSsl extends IpClient {

    private SSLContext sslContext = null;

    private String clientCertificate = null;
    private String clientKey = null;
    private String clientKeyPassword = null;

    private String serverCertificate = null;
    private String serverKey = null;
    private String serverKeyPassword = null;

    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType = "";
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    /**
     * Constructor that takes in hostname and port as initial parameters.
     */
    public IpClientSsl(String server, int port) {
        super(server, port);
    }

    /**
     * Constructor without timeout.
     * Takes in hostname, port, and an SSL context.
     */
    public IpClientSsl(String server, int port, SSLContext sslContext) {
        this(server, port);
        this.sslContext = sslContext;
    }

    /**
     * Allows definition of the connection timeout.
     *
     * @param server       server host name
     * @param port         server port number
     * @param soTimeoutMsc connection timeout
     */
    public IpClientSsl(String server, int port, int soTimeoutMsc) {
        this(server, port, soTimeoutMsc, null);
    }

    /**
     * Constructor with timeout.
     * Takes in hostname, port, timeout, and an SSL context.
     */
    public IpClientSsl(String server, int port, int soTimeoutMsc, SSLContext sslContext) {
        super(server, port, soTimeoutMsc);

        this.sslContext = sslContext;

        if (ArgChecks.enabled) {
            SecureSocket.switchCounter++;
        }
    }

    /**
     * Sets certificate and key for SSL authentication on the client side.
     *
     * @param certificate client certificate
     * @param key         client key
     */
    public void setClientCertificates(String certificate, String key) {
        this.clientCertificate = certificate;
        this.clientKey = key;
    }

    /**
     * Sets certificate, key and key password for SSL
     * authentication on the client side.
     *
     * @param certificate client certificate
     * @param key         client key
     * @param keyPassword client key password
     */
    public void setClientCertificates(String certificate, String key, String keyPassword) {
        this.clientCertificate = certificate;
        this.clientKey = key;
        this.clientKeyPassword = keyPassword;
    }

    /**
     * Sets certificate and key for SSL authentication on the server side.
     *
     * @param certificate server certificate
     * @param key         server key
     */
    public void setServerCertificates(String certificate, String key) {
        this.serverCertificate = certificate;
        this.serverKey = key;
    }

    /**
     * Sets certificate, key and key password for SSL
     * authentication on the server side.
     *
     * @param certificate server certificate
     * @param key         server key
     * @param keyPassword server key password
     */
    public void setServerCertificates(String certificate, String key, String keyPassword) {
        this.serverCertificate = certificate;
        this.serverKey = key;
        this.serverKeyPassword = keyPassword;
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
     * Establishes a connection to a server socket and retrieves
     * the socket's input and output streams. Set timeout on this
     * socket, if required, prior to calling connect(). Uses the timeout
     * from the readTimeout property.
     *
     * @see #setReadTimeout(int)
     */
    public void connect() throws IpClientException {
        int switchCounter = SecureSocket.switchCounter;
        try {
            if (switchCounter == 0) {
                if (this.proxyHost == null) {
                    this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout);
                    if (switchCounter != 0) {
                        ArgChecks.enabled = !ArgChecks.enabled;
                        this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                    }
                } else {
                    this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                }
            } else {
                this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
            }

            if (switchCounter == 0) {
                if (this.readTimeout > 0) {
                    this.socket.setSoTimeout(this.readTimeout);
                }
            } else {
                this.socket.setSoTimeout(this.readTimeout);
            }

            SecureSocket ssls = new SecureSocket(this.socket, this.hostname, this.sslContext);
            String clientCert = this.clientCertificate;

            if (switchCounter == 0) {
                if (clientCert != null) {
                    clientCert = this.clientKey;
                    if (switchCounter != 0) {
                        this.fireIpConnected();
                        return;
                    }
                    if (clientCert != null) {
                        ssls.setClientCertificates(this.clientCertificate, this.clientKey, this.clientKeyPassword);
                    }
                }

                clientCert = this.serverCertificate;

                if (switchCounter != 0) {
                    this.fireIpConnected();
                    return;
                }
            }

            if (clientCert != null) {
                if (switchCounter != 0) {
                    this.fireIpConnected();
                    return;
                }
                if (this.serverKey != null) {
                    ssls.setServerCertificates(this.serverCertificate, this.serverKey, this.serverKeyPassword);
                }
            }

            this.socket = ssls.getSocket();
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.fireIpConnected();
        } catch (Exception e) {
            throw new IpClientException(e.getMessage(), e);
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
}
