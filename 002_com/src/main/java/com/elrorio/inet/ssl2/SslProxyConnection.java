package com.elrorio.inet.ssl2;

import com.elrorio.inet.ssl.AuthCommandHandler;
import com.elrorio.inet.ssl.HttpProxySocket;

import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.proxy.SocketClient;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class SslProxyConnection extends ImapClient {

    private SocketClient connection = null;
    private SSLContext sslContext = null;

    private String authUserId = null;
    private String authPassword = null;
    private String authMethod2 = null;

    private String proxyUserId = null;
    private String proxyPassword2 = null;
    private String proxyAuthType = null;

    private int mode = MODE_DIRECT;

    // default proxy port
    private static final int DEFAULT_PROXY_PORT2 = 1080;
    private static final String DEFAULT_PROXY_TYPE2;

    // proxy host
    private String proxyHost2 = null;
    private int proxyPort2 = DEFAULT_PROXY_PORT2;

    // proxy credentials
    private String tunnelUserId = null;
    private String tunnelPassword = null;
    private String proxyType2 = DEFAULT_PROXY_TYPE2;

    public static final int MODE_DIRECT = 0;
    public static final int MODE_PROXIED = 1;
    public static final int DEFAULT_PORT = 993;
    public static int instanceCount;

    private static final String[] messages;

    static {
        String[] strings = new String[6];
        DEFAULT_PROXY_TYPE2 = xorToString(toCharArrayPadded(""));
        strings[0] = xorToString(toCharArrayPadded(""));
        strings[1] = xorToString(toCharArrayPadded(""));
        strings[2] = xorToString(toCharArrayPadded(""));
        strings[3] = xorToString(toCharArrayPadded(""));
        strings[4] = xorToString(toCharArrayPadded(""));
        strings[5] = xorToString(toCharArrayPadded(""));
        messages = strings;
    }

    /**
     * Creates an instance to connect to the host using the default port (993).
     * This is the well-known port for imap4 over SSL/TLS.
     *
     * @param hostname the host to connect to.
     * @param userId the user id to login with.
     * @param password the password to login with.
     * @see #DEFAULT_PORT
     */
    public SslProxyConnection(final String hostname, final String userId, final String password) {
        super(hostname, userId, password);
        this.setPort(SslProxyConnection.DEFAULT_PORT);
    }

    /**
     * Creates an instance to connect to the host, specifying the port.
     *
     * @param hostname the host to connect to.
     * @param port port for the socket connection.
     * @param userId the user id to login with.
     * @param password the password to login with.
     * @see #DEFAULT_PORT
     */
    public SslProxyConnection(final String hostname, final int port, final String userId, final String password) {
        super(hostname, userId, password);
        int count = SslProxyConnection.instanceCount;
        this.setPort(port);
        if (Event.flag) {
            count++;
            SslProxyConnection.instanceCount = count;
        }
    }

    /**
     * Specifies authentication credentials.
     *
     * @param userId the userid.
     * @param password the password.
     */
    public void setBasicAuth(final String userId, final String password) {
        this.authUserId = userId;
        this.authPassword = password;
    }

    /**
     * Specifies authentication credentials.
     *
     * @param userId the userid.
     * @param password the password.
     * @param method the authentication method.
     */
    public void setAuthCredentials(final String userId, final String password, final String method) {
        this.authUserId = userId;
        this.authPassword = password;
        this.authMethod2 = method;
    }

    /**
     * Set connection mode.
     *
     * @param mode the connection mode.
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Returns the connecting mode.
     *
     * @return the connecting mode.
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Sets the SSL context to use for connections.
     *
     * @param sslContext the SSL context to use.
     */
    public void setSslContext(final SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Sets proxy authentication credentials.
     *
     * @param userId the user id.
     * @param password the password.
     */
    public void setProxyAuthentication(final String userId, final String password) {
        this.proxyUserId = userId;
        this.proxyPassword2 = password;
    }

    /**
     * Sets proxy authentication credentials.
     *
     * @param userId the user id.
     * @param password the password.
     * @param authType the authentication type.
     */
    public void setProxyAuthentication(final String userId, final String password, final String authType) {
        this.proxyUserId = userId;
        this.proxyPassword2 = password;
        this.proxyAuthType = authType;
    }

    public void setProxyCredentials(final String userId, final String password) {
        this.tunnelUserId = userId;
        this.tunnelPassword = password;
    }

    /**
     * Sets the proxy host.
     *
     * @param host the proxy host.
     * @param port the proxy port.
     */
    public void setProxy(final String host, final int port) {
        this.proxyHost2 = host;
        this.proxyPort2 = port;
    }

    /**
     * Sets the proxy type.
     *
     * @param type the proxy type.
     */
    public void setProxyType(final String type) {
        this.proxyType2 = type;
    }

    /**
     * Tells instance not to use a proxy when connecting.
     */
    public void resetProxy() {
        this.setProxyCredentials(null, null);
        this.setProxy(null, DEFAULT_PROXY_PORT2);
        this.setProxyType(DEFAULT_PROXY_TYPE2);
    }

    /**
     * Implemented to initiate a connection using ssl.
     *
     * @throws ImapException if there is a problem connecting.
     */
    @Override
    public void connect() throws ImapException {
        final int count = SslProxyConnection.instanceCount;
        try {

            opened: {
                if (this.mode == SslProxyConnection.MODE_DIRECT) {
                    this.connection = new HttpProxySocket(this.host, this.port, this.connectTimeout, this.sslContext);
                    if (this.proxyHost2 != null) {
                        this.connection.setProxy(this.proxyHost2, this.proxyPort2);
                        this.connection.setProxyCredentials(this.tunnelUserId, this.tunnelPassword);
                        this.connection.setProxyType(this.proxyType2);
                    }
                    if (this.proxyUserId != null && this.proxyPassword2 != null) {
                        ((HttpProxySocket)this.connection).setProxyAuthentication(this.proxyUserId, this.proxyPassword2, this.proxyAuthType);
                    }
                    if (this.authUserId != null && this.authPassword != null) {
                        ((HttpProxySocket)this.connection).setAuthCredentials(this.authUserId, this.authPassword, this.authMethod2);
                    }
                    this.connection.setReadTimeout(this.soTimeout);
                    ((HttpProxySocket)this.connection).connect();
                    if (count == 0) {
                        break opened;
                    }
                    Event.flag = !Event.flag;
                    break opened;
                }
                this.connection = new SocketClient(this.host, this.port, this.connectTimeout);
                if (this.proxyHost2 != null) {
                    this.connection.setProxy(this.proxyHost2, this.proxyPort2);
                    this.connection.setProxyCredentials(this.tunnelUserId, this.tunnelPassword);
                    this.connection.setProxyType(this.proxyType2);
                }
                this.connection.setReadTimeout(this.soTimeout);
                this.connection.connect();
            }
            this.input = new BufferedInputStream(this.connection.getInputStream());
            this.output = new BufferedOutputStream(this.connection.getOutputStream());
            this.fireConnected(this.host);
            final String line = this.readLine(this.input);
            this.logLine(line);
            if (this.mode == SslProxyConnection.MODE_PROXIED) {
                this.sendCommand(SslProxyConnection.messages[0]);
                final AuthCommandHandler authCommandHandler = new AuthCommandHandler(this.connection.getSocket(), this.sslContext);
                if (this.proxyUserId != null && this.proxyPassword2 != null) {
                    authCommandHandler.setProxyAuthentication(this.proxyUserId, this.proxyPassword2, this.proxyAuthType);
                }
                if (this.authUserId != null && this.authPassword != null) {
                    authCommandHandler.setAuthCredentials(this.authUserId, this.authPassword, this.authMethod2);
                }
                this.connection.setSocket(authCommandHandler.createSocket());
                this.input = new BufferedInputStream(this.connection.getInputStream());
                this.output = new BufferedOutputStream(this.connection.getOutputStream());
            }
            if (this.authMethod == 1) {
                this.authenticateCramMd5();
                if (count != 0) {
                    this.login();
                }
            }
            else {
                this.login();
            }
            this.sendCommand(SslProxyConnection.messages[2]);
            this.selectedFolder = SslProxyConnection.messages[1];
        }
        catch (Exception x) {
            throw new ImapException(x.getMessage(), x);
        }
    }

    /**
     * Disconnects from the server by sending the closing commands and
     * closing the connection.
     */
    public void disconnect() throws ImapException {
        try {
            synchronized (this) {
                this.sendCommand(SslProxyConnection.messages[4]);
                this.sendCommand(SslProxyConnection.messages[3]);
                this.connection.disconnect();
            }
        }
        catch (NullPointerException pe) {
            throw new ImapException(SslProxyConnection.messages[5]);
        }
        catch (Exception x) {
            throw new ImapException(x.getMessage(), x);
        }
        finally {
            this.output = null;
            this.input = null;
            this.fireDisconnected(this.host);
        }
    }

    private static char[] toCharArrayPadded(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '|';
        }
        return charArray;
    }

    private static String xorToString(final char[] array) {
        char c = '|';
        for (int i = 0, length = array.length; i < length; ++i) {
            final char c2 = array[i];
            switch (i % 5) {
                case 0: {
                    c = 'w';
                    break;
                }
                case 1: {
                    c = 'N';
                    break;
                }
                case 2: {
                    c = '{';
                    break;
                }
                case 3: {
                    c = 's';
                    break;
                }
                default: {
                    c = '|';
                    break;
                }
            }
            array[i] = (char)(c2 ^ c);
        }
        return new String(array).intern();
    }
}
