package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.keys.KeyStoreUtil;
import com.elrorio.util.connection.ConnectionListener;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.l.c.SslContextFactory;
import com.elrorio.util.net.tls.ClientAuthMode;
import com.elrorio.util.net.tls.SslConnectionListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * <p>Facilitates IMAP client sessions over SSL/TLS secured connections.</p>
 */
public class ImapSsl extends Imap {


    /** Constant used to designate that ImapSsl should establish cryptographically secured connections by starting with an SSL/TLS handshake. */
    public static final int IMPLICIT_SSL = 0;

    /** Constant used to designate that ImapSsl should establish cryptographically secured connections by initially starting plaintext and then using STARTTLS to perform a handshake. */
    public static final int STARTTLS = 1;

    public static final int DEFAULT_PORT = 993;

    private SSLContext sslContext = null;

    private String clientKeystorePath = null;

    private String clientKeystorePassword = null;

    private String clientKeyPassword = null;

    private String serverKeystorePath = null;

    private String serverKeystorePassword = null;

    private String serverKeyPassword = null;

    private int connectionType = IMPLICIT_SSL;

    private static int guardState;

    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\f';
        setGuardState(0);
        int position = -1;
        outer:
        while (true) {
            int key = 109;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 73;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 112;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 58;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                }
                key = 122;
                position++;
                chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }


    /**
     * Construct an ImapSsl instance that is ready for a new connection
     * to the specified host.
     * @param hostname    the identity of the host to connect to
     * @param username    the username to authenticate with.
     * @param password    the password to authenticate with.
     */
    public ImapSsl(String hostname,
                   String username,
                   String password) {
        super(hostname, username, password);
        setPort(DEFAULT_PORT);
    }


    /**
     * Construct an ImapSsl instance that is ready for a new connection
     * to the specified host.
     * @param hostname    the identity of the host to connect to
     * @param port    the port to connect to.
     * @param username    the username to authenticate with.
     * @param password    the password to authenticate with.
     */
    public ImapSsl(String hostname,
                   int port,
                   String username,
                   String password) {
        super(hostname, username, password);
        int state = getGuardState();
        setPort(port);
        // Advances the guard state when no state tag is present.
        if (Message.getStateTag() == null) {
            state++;
            setGuardState(state);
        }
    }


    /**
     * Sets client keystore information that may potentially be used to perform
     * certificate-based authentication with the server.
     * @param keystoreFilename the filename to the keystore
     * @param keystorePassword the password to the keystore
     */
    public void setClientCertificates(String keystoreFilename, String keystorePassword) {
        this.clientKeystorePath = keystoreFilename;
        this.clientKeystorePassword = keystorePassword;
    }


    /**
     * Sets client keystore information that may potentially be used to perform
     * certificate-based authentication with the server.
     * @param keystoreFilename the filename to the keystore
     * @param keystorePassword the password to the keystore
     * @param keyPassword the password to the key entry within the keystore
     */
    public void setClientCertificates(String keystoreFilename, String keystorePassword, String keyPassword) {
        this.clientKeystorePath = keystoreFilename;
        this.clientKeystorePassword = keystorePassword;
        this.clientKeyPassword = keyPassword;
    }


    /**
     * Sets the type of secure connection that should be created.  {@link #IMPLICIT_SSL} and {@link #STARTTLS} are the supported values.
     * @param connectionType one of {@link #IMPLICIT_SSL} or {@link #STARTTLS}
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }


    public int getConnectionType() {
        return connectionType;
    }


    /**
     * Sets the <code>SSLContext</code> that should be used to define how the cryptographic protocols are used.
     * @param sslContext the context that does the actual work in setting up an SSL secure connection
     */
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }


    /**
     * Sets keystore information holding the server certificates to trust.
     * @param keystoreFilename the filename to the keystore
     * @param keystorePassword the password to the keystore
     */
    public void setServerCertificates(String keystoreFilename, String keystorePassword) {
        this.serverKeystorePath = keystoreFilename;
        this.serverKeystorePassword = keystorePassword;
    }


    /**
     * Sets keystore information holding the server certificates to trust.
     * @param keystoreFilename the filename to the keystore
     * @param keystorePassword the password to the keystore
     * @param keyPassword the password to the key entry within the keystore
     */
    public void setServerCertificates(String keystoreFilename, String keystorePassword, String keyPassword) {
        this.serverKeystorePath = keystoreFilename;
        this.serverKeystorePassword = keystorePassword;
        this.serverKeyPassword = keyPassword;
    }


    /**
     * Sets the username and password used to authenticate with the proxy server.
     */
    @Override
    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }


    /**
     * Sets the hostname and port number of the proxy server.
     * @param hostname    the hostname of the proxy server
     * @param port        the port of the proxy server to connect to
     */
    @Override
    public void setProxyHost(String hostname, int port) {
        this.proxyHostname = hostname;
        this.proxyPort = port;
    }


    /**
     * Sets the type of proxy to use with ImapSsl.
     * @param proxyType   the type of proxy to use.
     */
    @Override
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }


    /**
     * Clears all the proxy specific settings.  The proxy port is reset to
     * 1080, and the proxy username and password is cleared.
     *
     * @see #setProxyHost
     * @see #setProxyType
     */
    @Override
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, 1080);
        setProxyType(STRINGS[1]);
    }


    /**
     * Establishes a connection with, and readies the IMAP server
     * to receive and process IMAP commands.
     * @throws com.elrorio.inet.imap.ImapException if an exception occurs during the connection
     */
    @Override
    public ImapSsl connect() throws ImapException {
        int guardValue = computeGuardValue();
        try {
            connection = (RawConnection)rawConnector().connect();
            ConnectionListener connector = createConnector();
            if (guardValue != 0) {
                if (connectionType == IMPLICIT_SSL) {
                    connector.onOpen(connection);
                }
                in = new BufferedInputStream(new RawConnectionInputStream(connection));
                out = new BufferedOutputStream(new RawConnectionOutputStream(connection));
                fireImapConnected(hostname);
            }

            String reply;

            reply = readLine(in);
            debug(reply);
            if (guardValue != 0) {

                if (connectionType == STARTTLS) {
                    issueCommand(STRINGS[4]);
                    connector.onOpen(connection);
                    in = new BufferedInputStream(new RawConnectionInputStream(connection));
                    out = new BufferedOutputStream(new RawConnectionOutputStream(connection));
                }

                //login
                authentication.apply(this);
                issueCommand(STRINGS[0]);
                currentMailbox = STRINGS[3];
            }
        } catch (Exception exception) {
            throw new ImapException(exception.getMessage(), exception);
        }

        if (guardValue == 0) {
            Message.setStateTag("");
        }

        return this;
    }


    /**
     * Ends an IMAP session with the server. The client issues its closing
     * commands and then closes the connection. Nothing is done if the
     * connection is not established.
     *
     * @throws com.elrorio.inet.imap.ImapException if an exception occurs during the disconnection
     */
    @Override
    public void disconnect() throws ImapException {
        if (getGuardState() == 0 && !(isConnected())) {
            return;
        }
        try {
            synchronized (this) {
                issueCommand(STRINGS[5]);
                issueCommand(STRINGS[6]);
                //close the connection
                connection.close();
            }
        } catch (final NullPointerException nullPointerException) {
            throw new ImapException(STRINGS[2]);
        } catch (final Exception exception) {
            throw new ImapException(exception.getMessage(), exception);
        } finally {
            in = null;
            out = null;
            fireImapDisconnected(hostname);
        }
    }


    private ConnectionListener createConnector() throws Exception {
        SSLContext sslContext = buildSslContext();
        return new SslConnectionListener(
                sslContext.getSocketFactory(),
                null,
                null,
                ClientAuthMode.NOT_REQUIRED,
                true,
                true,
                null);
    }


    private SSLContext buildSslContext() throws Exception {
        int state = getGuardState();
        if (state != 0 || sslContext == null) {
            KeyStore clientKeyStore = null;
            if (ByteStrings.isNotEmpty(clientKeystorePath)) {
                clientKeyStore = KeyStoreUtil.loadKeyStoreFromFile(new File(clientKeystorePath),
                        clientKeystorePassword,
                        clientKeyPassword,
                        null);
            }
            KeyStore serverKeyStore = null;
            if (ByteStrings.isNotEmpty(serverKeystorePath)) {
                serverKeyStore = KeyStoreUtil.loadKeyStoreFromFile(new File(serverKeystorePath),
                        serverKeystorePassword,
                        serverKeyPassword,
                        null);
            }
            if (state != 0) {
                return SslContextFactory.contextFor(KeyStoreUtil.getCertificates(clientKeyStore).toArray(new Certificate[0]));
            }
            if (clientKeyStore != null && serverKeyStore != null) {
                return SslContextFactory.contextFor(clientKeyStore, clientKeystorePassword, serverKeyStore);
            } else if (clientKeyStore != null) {
                return SslContextFactory.contextFor(clientKeyStore, clientKeystorePassword);
            } else if (serverKeyStore != null) {
                return SslContextFactory.contextFor(KeyStoreUtil.getCertificates(serverKeyStore).toArray(new Certificate[0]));
            }
            return SslContextFactory.defaultContext();
        }
        return sslContext;
    }


    public static void setGuardState(int stateValue) {
        guardState = stateValue;
    }


    public static int getGuardState() {
        return guardState;
    }


    public static int computeGuardValue() {
        return (getGuardState() == 0) ? 101 : 0;
    }

}
