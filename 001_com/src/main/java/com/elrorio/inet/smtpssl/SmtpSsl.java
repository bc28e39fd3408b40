package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.ArgChecks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

public class SmtpSsl extends Smtp {
    private IpClient ipClient = null;
    private SSLContext sslContext = null;

    private String clientCertificate = null;
    private String clientKey = null;
    private String clientPassword = null;

    private String serverCertificate = null;
    private String serverKey = null;
    private String serverPassword = null;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    private int connectionType = IMPLICIT_SSL;

    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;

    public static final int DEFAULT_PORT = 465;

    public static int connectCount;

    /**
     * Constructs a smtp object that can be used for smtp operations, using the
     * default port 465.
     *
     * @param host host name of the smtp server.
     */
    public SmtpSsl(String host) {
        this(host, DEFAULT_PORT);
    }

    /**
     * Constructs a smtp object that can be used for smtp operations.
     *
     * @param host host name of the smtp server.
     * @param port port of the smtp server.
     */
    public SmtpSsl(String host, int port) {
        super(host);
        setPort(port);
        if (connectCount != 0) {
            ArgChecks.toggle = !ArgChecks.toggle;
        }
    }

    /**
     * Sets the client certificates to be used in an SSL connection.
     *
     * @param certificate The client certificate
     * @param key         The client key
     */
    public void setClientCertificates(String certificate, String key) {
        this.clientCertificate = certificate;
        this.clientKey = key;
    }

    /**
     * Sets the client certificates to be used in an SSL connection.
     *
     * @param certificate The client certificate
     * @param key         The client key
     * @param keyPassword The client key password
     */
    public void setClientCertificates(String certificate, String key, String keyPassword) {
        this.clientCertificate = certificate;
        this.clientKey = key;
        this.clientPassword = keyPassword;
    }

    /**
     * Set the SSL connection type to either implicit SSL or STARTTLS.
     * <p>
     * IMPLICIT_SSL: SSL negotiation happens immediately, and SHOULD be on
     * port 465.
     * STARTTLS: SSL negotiation must be initiated by client, and CAN be on
     * any port.
     *
     * @param connectionType Either IMPLICIT_SSL or STARTTLS.
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Get the SSL connection type.
     *
     * @return IMPLICIT_SSL or STARTTLS.
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets the SSLContext used in the underlying SSL connection of this client.
     *
     * @param sslContext An SSLContext to be used when initiating an SSL socket.
     */
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Sets the server certificates to be used in an SSL connection.
     *
     * @param certificate The server certificate
     * @param key         The server key
     */
    public void setServerCertificates(String certificate, String key) {
        this.serverCertificate = certificate;
        this.serverKey = key;
    }

    /**
     * Sets the server certificates to be used in an SSL connection.
     *
     * @param certificate The server certificate
     * @param key         The server key
     * @param keyPassword The server key password
     */
    public void setServerCertificates(String certificate, String key, String keyPassword) {
        this.serverCertificate = certificate;
        this.serverKey = key;
        this.serverPassword = keyPassword;
    }

    /**
     * Sets the user name and password to use for authentication when using a Socks proxy.
     * Call clearProxySettings(), if using this method to reset proxy settings.
     *
     * @param userName     The user name used for authentication.
     * @param userPassword The password for authentication.
     */
    public void setProxyAuthentication(String userName, String userPassword) {
        proxyUser = userName;
        proxyPassword = userPassword;
    }

    /**
     * Sets the hostname and port for a Socks proxy server.
     * Call clearProxySettings(), if using this method to reset proxy settings.
     *
     * @param hostname Proxy server host name.
     * @param port     Proxy server port.
     */
    public void setProxyHost(String hostname, int port) {
        proxyHost = hostname;
        proxyPort = port;
    }

    /**
     * Sets the Socks proxy protocol to use.
     * Call clearProxySettings(), if using this method to reset proxy settings.
     *
     * @param proxyType The Socks proxy protocol.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Connects to an smtp server over the given (or default) port.
     *
     * @throws SmtpException when an SMTP-level error has occurred.
     */
    public void connect() throws SmtpException {
        try {
            if (connectionType == IMPLICIT_SSL) {
                ipClient = new IpClientSsl(hostname, port, connectTimeout, sslContext);

                if (proxyHost != null) {
                    ipClient.setProxyHost(proxyHost, proxyPort);
                    ipClient.setProxyAuthentication(proxyUser, proxyPassword);
                    ipClient.setProxyType(proxyType);
                }

                if (serverCertificate != null && serverKey != null)
                    ((IpClientSsl) ipClient).setServerCertificates(serverCertificate, serverKey, serverPassword);

                if (clientCertificate != null && clientKey != null)
                    ((IpClientSsl) ipClient).setClientCertificates(clientCertificate, clientKey, clientPassword);

                ipClient.setReadTimeout(readTimeout);

                ((IpClientSsl) ipClient).connect();
            }

            /*
             * If STARTTLS was chosen, then we should first try a regular
             * clear socket connection.
             */
            else {
                ipClient = new IpClient(hostname, port, connectTimeout);

                if (proxyHost != null) {
                    ipClient.setProxyHost(proxyHost, proxyPort);
                    ipClient.setProxyAuthentication(proxyUser, proxyPassword);
                    ipClient.setProxyType(proxyType);
                }

                ipClient.setReadTimeout(readTimeout);

                ipClient.connect();
            }

            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[4].intern()));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

            fireSmtpConnected(hostname);
            readResponse();

            String me = InetAddress.getLocalHost().getHostName();

            try {
                writeCommand(smtpOut, strings[2].intern() + me);
                readResponse();
            } catch (Exception e) {
                writeCommand(smtpOut, strings[3].intern() + me);
                readResponse();
            }

            /*
             * If STARTTLS was chosen, send the command and initiate
             * SSL negotiation.
             */
            if (connectionType == STARTTLS) {
                issueCommand(strings[1].intern());

                SecureSocket secureSocket = new SecureSocket(ipClient.getSocket(), hostname, sslContext);

                if (serverCertificate != null && serverKey != null)
                    secureSocket.setServerCertificates(serverCertificate, serverKey, serverPassword);

                if (clientCertificate != null && clientKey != null)
                    secureSocket.setClientCertificates(clientCertificate, clientKey, clientPassword);

                ipClient.setSocket(secureSocket.getSocket());

                smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[4].intern()));
                smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

                // Re-issue the EHLO command
                writeCommand(smtpOut, strings[2].intern() + me);
                readResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }
        if (ArgChecks.toggle) {
            connectCount++;
        } 
    }

    /**
     * Issue a QUIT to the server and disconnect the IP socket.
     *
     * @throws SmtpException regarding problems while disconnecting.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (connectCount == 0) {
                    if (smtpOut != null) {
                        writeCommand(smtpOut, strings[0].intern());
                        readResponse();

                        ipClient.disconnect();

                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                } else {
                    smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }

        fireSmtpDisconnected(hostname);
    }
    private static String strings[];
    static {
        DEFAULT_PROXY_TYPE = decode("");
        strings = new String[5];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char data[] = encoded.toCharArray();
        for (int j = 0; j < data.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 107;
                    break;
            }
            data[j] ^= key;
        }
        return new String(data).intern();
    }

}
