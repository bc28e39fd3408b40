/*
 * A POP3 client built on ProtocolClient that opens either an immediately secure connection or a
 * plain one upgraded after the greeting. openConnection builds the connection object for the
 * chosen security mode and copies proxy, TLS and authentication settings onto it. It then reads
 * and checks the server greeting, optionally upgrades through ProxyNegotiator, logs in and
 * notifies listeners. disconnect sends a closing command, closes the connection and always clears
 * the streams. The static constructedCount and Event.flag are read and updated during construction
 * and openConnection, and constructedCount changes the login path.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.secure.ProxyNegotiator;

import com.elrorio.inet.protocol.ProtocolClient;
import com.elrorio.inet.protocol.ProtocolException;
import com.elrorio.inet.secure.ProxySocket;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

public class SecurePop3Client extends ProtocolClient {

    private SocketConnection2 connection;

    private SSLContext sslContext;

    private String authUsername;

    private String authPassword;

    private String authRealm;

    private String tlsUsername;

    private String tlsPassword;

    private String tlsRealm;

    /**
     * Mode 0 (SECURITY_IMPLICIT) secures the connection from the start through ProxySocket. Mode 1
     * (SECURITY_EXPLICIT) connects plainly and upgrades after the greeting. Any other value gets a
     * plain connection with no upgrade.
     */
    private int securityMode;

    private static final int DEFAULT_PROXY_PORT = 1080;

    private static final String DEFAULT_PROXY_TYPE;

    private String proxyHost;

    private int proxyPort;

    private String proxyUsername;

    private String proxyPassword;

    private String proxyType;

    public static final int SECURITY_IMPLICIT = 0;

    public static final int SECURITY_EXPLICIT = 1;

    public static final int DEFAULT_PORT = 995;

    /**
     * Each constructor call increments this only while Event.flag is true. openConnection reads it
     * to choose between paths.
     */
    public static int constructedCount = 0;

    /**
     * messages[0] is the command sent before upgrading, messages[1] is the closing command, and
     * messages[2] is the error used when disconnect meets a NullPointerException.
     */
    private static final String[] messages;

    static {
        String[] values = new String[3];
        DEFAULT_PROXY_TYPE = xorDecode(xorChars(""));
        values[0] = xorDecode(xorChars(""));
        values[1] = xorDecode(xorChars(""));
        values[2] = xorDecode(xorChars(""));
        messages = values;
    }

    public SecurePop3Client(String aHost, String aUsername, String aPassword) {
        // Uses port 995, the DEFAULT_PORT value.
        this(aHost, 995, aUsername, aPassword);
    }

    public SecurePop3Client(String aHost, int aPort, String aUsername, String aPassword) {
        super(aHost, aUsername, aPassword);
        this.connection = null;
        this.sslContext = null;
        this.authUsername = null;
        this.authPassword = null;
        this.authRealm = null;
        this.tlsUsername = null;
        this.tlsPassword = null;
        this.tlsRealm = null;
        this.securityMode = 0;
        this.proxyHost = null;
        this.proxyPort = 1080;
        this.proxyUsername = null;
        this.proxyPassword = null;
        this.proxyType = DEFAULT_PROXY_TYPE;
        // count is a snapshot of constructedCount, and the static is written back one higher only
        // when Event.flag is true. The port is set through setPort rather than the superclass
        // constructor.
        int count = constructedCount;
        this.setPort(aPort);
        if(Event.flag) {
            ++count;
            constructedCount = count;
        }

    }

    /**
     * These credentials are used only if both username and password are non-null when
     * openConnection runs; the realm may stay null.
     */
    public void setAuthCredentials(String anUsername, String aPassword) {
        this.authUsername = anUsername;
        this.authPassword = aPassword;
    }

    public void setAuthCredentialsWithRealm(String anUsername, String aPassword, String aRealm) {
        this.authUsername = anUsername;
        this.authPassword = aPassword;
        this.authRealm = aRealm;
    }

    public void setSecurityMode(int aSecurityMode) {
        this.securityMode = aSecurityMode;
    }

    public int getSecurityMode() {
        return this.securityMode;
    }

    public void setSslContext(SSLContext aSSLContext) {
        this.sslContext = aSSLContext;
    }

    public void setTlsCredentials(String anUsername, String aPassword) {
        this.tlsUsername = anUsername;
        this.tlsPassword = aPassword;
    }

    public void setTlsCredentialsWithRealm(String anUsername, String aPassword, String aRealm) {
        this.tlsUsername = anUsername;
        this.tlsPassword = aPassword;
        this.tlsRealm = aRealm;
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
     * Restores the constructor's defaults: no proxy host, port 1080, no credentials and the
     * default type.
     */
    public void resetProxySettings() {
        this.setProxyCredentials((String)null, (String)null);
        this.setProxy((String)null, 1080);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    public void openConnection() throws ProtocolException {
        // This snapshot of constructedCount is used both for the Event.flag toggle in implicit
        // mode and for the extra login in the alternate-login path.
        int count = constructedCount;

        try {
            open: {
                if(this.securityMode == 0) {
                    // ProxySocket is a SocketConnection2 subtype, so it is stored in the same
                    // field and cast back to reach its TLS, auth and connect methods.
                    this.connection = new ProxySocket(this.host, this.port, this.timeout, this.sslContext);
                    // Proxy settings are copied only when a proxy host was set; otherwise the
                    // connection keeps its own defaults.
                    if(this.proxyHost != null) {
                        this.connection.setProxy(this.proxyHost, this.proxyPort);
                        this.connection.setProxyCredentials(this.proxyUsername, this.proxyPassword);
                        this.connection.setProxyType(this.proxyType);
                    }

                    if(this.tlsUsername != null && this.tlsPassword != null) {
                        ((ProxySocket)this.connection).setTlsCredentials(this.tlsUsername, this.tlsPassword, this.tlsRealm);
                    }

                    if(this.authUsername != null && this.authPassword != null) {
                        ((ProxySocket)this.connection).setAuthCredentials(this.authUsername, this.authPassword, this.authRealm);
                    }

                    this.connection.setSoTimeout(this.soTimeout);
                    ((ProxySocket)this.connection).connect();
                    // With a zero snapshot the block is left without touching Event.flag.
                    // Otherwise Event.flag is toggled first.
                    if(count == 0) {
                        break open;
                    }

                    Event.flag = !Event.flag;
                    break open;
                }

                // Any mode other than 0 reaches this point and gets a plain connection that uses
                // the inherited timeout as its connect timeout.
                this.connection = new SocketConnection2(this.host, this.port, this.timeout);
                if(this.proxyHost != null) {
                    this.connection.setProxy(this.proxyHost, this.proxyPort);
                    this.connection.setProxyCredentials(this.proxyUsername, this.proxyPassword);
                    this.connection.setProxyType(this.proxyType);
                }

                this.connection.setSoTimeout(this.soTimeout);
                this.connection.connect();
            }

            this.inputStream = new BufferedInputStream(this.connection.getInputStream());
            this.writer = new PrintWriter(new OutputStreamWriter(this.connection.getOutputStream()));
            // The greeting is read and checked before any command is sent, including the upgrade
            // command.
            String greeting = this.readResponse(this.inputStream);
            this.checkResponse(greeting);
            if(this.securityMode == 1) {
                // Upgrade the plain connection to a secure one.
                this.sendCommand(messages[0]);
                // The negotiator works on the socket that is already open, and attachSocket
                // replaces it. The streams must therefore be wrapped again, as done next, or later
                // reads would still use the plain socket.
                ProxyNegotiator negotiator = new ProxyNegotiator(this.connection.getSocket(), this.sslContext);
                if(this.tlsUsername != null && this.tlsPassword != null) {
                    negotiator.setTlsCredentials(this.tlsUsername, this.tlsPassword, this.tlsRealm);
                }

                if(this.authUsername != null && this.authPassword != null) {
                    negotiator.setAuthCredentials(this.authUsername, this.authPassword, this.authRealm);
                }

                this.connection.attachSocket(negotiator.negotiate());
                this.inputStream = new BufferedInputStream(this.connection.getInputStream());
                this.writer = new PrintWriter(new OutputStreamWriter(this.connection.getOutputStream()));
            }

            // With login type 1, alternateLogin runs, and login follows it only when the snapshot
            // is non-zero. Any other login type uses login alone.
            if(this.loginType == 1) {
                this.alternateLogin(greeting);
                if(count != 0) {
                    this.login(greeting);
                }
            } else {
                this.login(greeting);
            }

            this.notifyConnected();
        } catch (Exception e) {
            // Every failure, whether from connect, negotiation or login, is rethrown as a
            // ProtocolException carrying the original cause.
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    public void disconnect() throws ProtocolException {
        try {
            synchronized(this) {
                // Both steps run under the object's lock. A NullPointerException from them is
                // reported with messages[2] and no cause, while other failures keep their cause.
                this.sendCommand(messages[1]);
                this.connection.disconnect();
            }
        } catch (NullPointerException e) {
            throw new ProtocolException(messages[2]);
        } catch (Exception e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            // This runs whatever happened above, so the streams are cleared and listeners are told
            // of the disconnect even when sending or closing failed.
            this.writer = null;
            this.inputStream = null;
            this.notifyDisconnected();
        }

    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character string is changed, by XOR with 95. Strings of other lengths pass
        // through unchanged.
        if(chars.length == 1) {
            chars[0] ^= 95;
        }

        return chars;
    }

    // Undoes the XOR scrambling of the stored string constants.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;

        // Keys cycle through 89, 122, 101, 84 and 95 by index modulo 5. For example, index 5 gives
        // 5 % 5 = 0 and key 89.
        for(int index = 0; length > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            switch(index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 95;
            }

            target[position] = (char)(current ^ key);
        }

        return new String(buffer).intern();
    }
}
