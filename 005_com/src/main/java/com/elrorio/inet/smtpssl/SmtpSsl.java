/*
 * Runs the SMTP dialogue of Smtp over TLS, either as implicit SSL, where the connection is secured
 * before the greeting (connectionType 0, the default, with port 465), or as STARTTLS, where a
 * plain session is upgraded after the first greeting (connectionType 1). connect opens a raw
 * connection from rawConnector, builds an SslListener from the SSLContext made by
 * createSslContext, then secures the connection and greets in the order the connection type needs.
 * createSslContext uses a context given through setSSLContext, or else builds one from the client
 * and server key store files given through the certificate setters, so these setters take effect
 * only if called before connect. disconnect sends a closing command and closes the connection. The
 * static flowState array, shared by all instances, picks branches by being null or not, and
 * connect replaces it depending on Message.getStateTag().
 */
package com.elrorio.inet.smtpssl;

import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.StringUtil;
import com.elrorio.util.keys.KeyStoreUtil;
import com.elrorio.util.connection.ConnectionListener;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.l.c.SslContextFactory;
import com.elrorio.util.net.ssl.ClientAuth;
import com.elrorio.util.net.ssl.SslListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

public class SmtpSsl
extends Smtp {
    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;
    public static final int DEFAULT_PORT = 465;
    /**
     * When set, it takes priority over every key store setting, but only while flowState is not
     * null.
     */
    private SSLContext sslContext = null;
    private String clientKeyStorePath = null;
    private String clientKeyStorePassword = null;
    private String clientKeyAlias = null;
    private String serverKeyStorePath = null;
    private String serverKeyStorePassword = null;
    private String serverKeyAlias = null;
    /**
     * Only 0 and 1 trigger a TLS step in connect; any other value runs the whole dialogue with
     * neither TLS step.
     */
    private int connectionType = 0;
    /**
     * Shared by all instances; the static block sets a three-slot array, connect may replace it
     * with a one-slot array, and only whether it is null is ever checked.
     */
    private static String[] flowState;
    private static final String[] decodedStrings;

    // Decodes the string constants used by this class.
    static {
        String[] strings = new String[9];
        // Non-null from class load, so the TLS branches in connect and createSslContext are active
        // from the start.
        String[] initialState = new String[3];
        int count = 0;
        // Sets the shared state before the strings are decoded and before any instance exists.
        SmtpSsl.setFlowState(initialState);
        String encoded = "";
        int key = 117;
        int chunkLength = 4;
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            // Takes the next chunk of up to chunkLength characters, cut short at the end of the
            // encoded text.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                // XOR with key ^ mask, the mask repeating every seven characters; the char after
                // each chunk gives the next chunk length.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encoded.length()) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Second and last segment, with its own key and first chunk length.
            lastPart = true;
            encoded = "";
            key = 106;
            chunkLength = 6;
            position = -1;
        }
        decodedStrings = strings;
    }

    public SmtpSsl(String hostname) {
        // Defaults to DEFAULT_PORT for implicit SSL; STARTTLS callers usually pass their own port
        // through the two-argument constructor.
        this(hostname, 465);
    }

    public SmtpSsl(String hostname, int port) {
        super(hostname);
        String[] state = SmtpSsl.getFlowState();
        this.setPort(port);
        if (state == null) {
            Message.setStateTag("");
        }
    }

    /**
     * Leaves any alias set earlier in place, so a previous three-argument call still applies.
     */
    public void setClientCertificates(String keyStorePath, String keyStorePassword) {
        this.clientKeyStorePath = keyStorePath;
        this.clientKeyStorePassword = keyStorePassword;
    }

    public void setClientCertificates(String keyStorePath, String keyStorePassword, String keyAlias) {
        this.clientKeyStorePath = keyStorePath;
        this.clientKeyStorePassword = keyStorePassword;
        this.clientKeyAlias = keyAlias;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return this.connectionType;
    }

    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Leaves any alias set earlier in place; a store given here alone makes createSslContext build
     * its context from that store's certificates.
     */
    public void setServerCertificates(String keyStorePath, String keyStorePassword) {
        this.serverKeyStorePath = keyStorePath;
        this.serverKeyStorePassword = keyStorePassword;
    }

    public void setServerCertificates(String keyStorePath, String keyStorePassword, String keyAlias) {
        this.serverKeyStorePath = keyStorePath;
        this.serverKeyStorePassword = keyStorePassword;
        this.serverKeyAlias = keyAlias;
    }

    @Override
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    @Override
    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    @Override
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    @Override
    public void clearProxySettings() {
        // Resets the proxy fields through the overrides above: no credentials, no host, port 1080
        // and the type from decodedStrings[7].
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, 1080);
        this.setProxyType(decodedStrings[7]);
    }

    @Override
    public Smtp connect() throws SmtpException {
        String[] state = SmtpSsl.getFlowState();
        try {
            // A connector result that is not a RawConnection gives ClassCastException, which the
            // catch below wraps.
            this.connection = (RawConnection)this.rawConnector().connect();
            // The SSL context and any key stores are loaded before any data is exchanged, so a bad
            // path or password ends connect before the greeting.
            ConnectionListener connectionListener = this.createSocketFactory();
            if (state != null) {
                // Implicit SSL secures the connection before the greeting is read.
                if (this.connectionType == 0) {
                    connectionListener.onOpen(this.connection);
                }
                // The streams are created after onOpen, so in implicit mode every read and write
                // runs over the secured connection.
                this.in = new BufferedReader(new InputStreamReader(new RawConnectionInputStream(this.connection), decodedStrings[8]));
                this.out = new BufferedOutputStream(new RawConnectionOutputStream(this.connection));
                this.fireSmtpConnected(this.hostname);
                this.readResponse();
            }
            String heloAddress;
            // When flowState is not null and heloAddress is blank, the local IP address text is
            // used, or decodedStrings[4] if the lookup fails.
            if (state == null || this.heloAddress != null && this.heloAddress.trim().length() > 0) {
                heloAddress = this.heloAddress;
            } else {
                try {
                    heloAddress = InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException unknownHostException) {
                    heloAddress = decodedStrings[4];
                }
            }
            // An exception from the first greeting or its reply leads to the second form; a
            // failure there reaches the outer catch.
            try {
                this.writeCommand(this.out, decodedStrings[2] + heloAddress);
                this.readResponse();
            }
            catch (Exception exception) {
                this.writeCommand(this.out, decodedStrings[5] + heloAddress);
                this.readResponse();
            }
            // STARTTLS upgrades the plain connection and greets the server again.
            if (state != null && this.connectionType == 1) {
                // The new reader and writer are built after onOpen, so the second greeting goes
                // over the secured connection; it has no fallback form.
                this.issueCommand(decodedStrings[6]);
                connectionListener.onOpen(this.connection);
                this.in = new BufferedReader(new InputStreamReader(new RawConnectionInputStream(this.connection), decodedStrings[3]));
                this.out = new BufferedOutputStream(new RawConnectionOutputStream(this.connection));
                this.writeCommand(this.out, decodedStrings[1] + heloAddress);
                this.readResponse();
            }
        }
        catch (Exception exception) {
            // Every failure, key store loading included, reaches the caller as SmtpException.
            throw new SmtpException(exception.getMessage(), exception);
        }
        if (Message.getStateTag() == null) {
            SmtpSsl.setFlowState(new String[1]);
        }
        // Returns this instance so calls can be chained after connecting.
        return this;
    }

    @Override
    public void disconnect() throws SmtpException {
        String[] state = SmtpSsl.getFlowState();
        synchronized (this) {
            try {
                // With flowState null this only clears connection and sends nothing; otherwise it
                // runs only while out is set, sends the closing command, closes the connection and
                // drops both streams.
                if (state == null || this.out != null) {
                    if (state != null) {
                        this.writeCommand(this.out, decodedStrings[0]);
                        this.readResponse();
                        this.connection.close();
                        this.out = null;
                        this.in = null;
                    }
                    this.connection = null;
                }
            }
            catch (Exception exception) {
                throw new SmtpException(exception.getMessage(), exception);
            }
        }
        // Fires even when nothing was closed, but not when the closing exchange threw.
        this.fireSmtpDisconnected(this.hostname);
    }

    private ConnectionListener createSocketFactory() throws Exception {
        SSLContext context = this.createSslContext();
        // Client authentication is NOT_REQUIRED; the socket factory comes from the context built
        // for this connect.
        return new SslListener(context.getSocketFactory(), null, null, ClientAuth.NOT_REQUIRED, true, true, null);
    }

    private SSLContext createSslContext() throws Exception {
        String[] state = SmtpSsl.getFlowState();
        if (state != null && this.sslContext != null) {
            return this.sslContext;
        }
        // A store is loaded only when its path is non-empty; the alias may be null, and a load
        // failure throws out of connect.
        KeyStore clientStore = StringUtil.isNotEmpty(this.clientKeyStorePath) ? KeyStoreUtil.loadKeyStoreFromFile(new File(this.clientKeyStorePath), this.clientKeyStorePassword, this.clientKeyAlias, null) : null;
        KeyStore serverStore = StringUtil.isNotEmpty(this.serverKeyStorePath) ? KeyStoreUtil.loadKeyStoreFromFile(new File(this.serverKeyStorePath), this.serverKeyStorePassword, this.serverKeyAlias, null) : null;
        // Order of choice: both stores give a context with key and trust material, the client
        // store alone gives one with client keys, and no store gives the default context.
        if (state != null) {
            if (clientStore != null && serverStore != null) {
                return SslContextFactory.contextFor(clientStore, this.clientKeyStorePassword, serverStore);
            }
            if (clientStore != null) {
                return SslContextFactory.contextFor(clientStore, this.clientKeyStorePassword);
            }
            if (serverStore == null) {
                return SslContextFactory.defaultContext();
            }
        }
        // Reached when only a server store is set, or whenever flowState is null; the context then
        // trusts the certificates read from serverStore.
        return SslContextFactory.contextFor(KeyStoreUtil.getCertificates(serverStore).toArray(new Certificate[0]));
    }

    public static void setFlowState(String[] state) {
        SmtpSsl.flowState = state;
    }

    public static String[] getFlowState() {
        return flowState;
    }
}
