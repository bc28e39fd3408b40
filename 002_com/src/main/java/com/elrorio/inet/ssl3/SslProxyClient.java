/*
 * Opens HTTPS connections for HttpConnection, either straight to the target or through an HTTP
 * proxy tunnel, with an SSL socket layered on top. connect reads the target and proxy settings
 * from HttpConnection's static getters and reuses a cached SSLSocketFactory, building it from
 * createSslContext if none exists. It then attaches the registered handshake listeners, runs the
 * handshake and publishes the socket's streams and session. The load methods replace the key and
 * trust managers. They must run before the factory is first built, because a cached factory keeps
 * the context it was made with.
 */
package com.elrorio.inet.ssl3;

import com.elrorio.inet.http.HttpConnection;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.Event;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class SslProxyClient extends HttpConnection {

    /**
     * Built lazily on the first connect and reused after that; setSocketFactory replaces it and
     * bypasses the stored managers and protocol.
     */
    private SSLSocketFactory socketFactory = null;
    private SSLSession session;
    protected static final String defaultProtocol;
    protected static final String defaultAlgorithm ;
    protected static final String defaultKeyStoreType;
    /**
     * protocol is read by createSslContext, and algorithm names the manager factories used in the
     * load methods.
     */
    protected String protocol = defaultProtocol;
    protected String algorithm = defaultAlgorithm;
    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = defaultKeyStoreType;
    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = defaultKeyStoreType;
    protected KeyManager[] keyManagers = null;
    /**
     * Starts as the platform default trust managers, or null if they could not be made;
     * loadTrustStore replaces them.
     */
    protected TrustManager[] trustManagers = createTrustManagers();
    /**
     * The listeners are copied onto each new SSLSocket in connect, so a listener added later only
     * applies to later connections.
     */
    private Vector handshakeListeners = new Vector();
    public static boolean eventToggle = false;
    private static final String[] labels = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    protected void connect() throws IOException {
        URLParser parser = null;
        // Setup runs under the instance lock, the same lock addHandshakeCompletedListener takes.
        synchronized (this) {
            parser = new URLParser(HttpConnection.getUrl());
            String host = parser.getHost();
            int port = parser.getPort();
            // A URL with no explicit port, which the parser reports as -1, uses 443.
            if (port == -1) port = 443;
            if (HttpConnection.getProxyHost() == null) {
                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext()
                                .getSocketFactory();
                    } catch (Exception e) {
                        throw new IOException(labels[4] + e.getMessage());
                    }
                }
                socket = (SSLSocket) socketFactory.createSocket(host, port);
            } else {
                // With a proxy, three system properties are set process-wide, the last two to the
                // proxy host and port, and then a plain socket to the proxy is opened.
                System.setProperty(labels[14], labels[2]);
                System.setProperty(labels[7], HttpConnection.getProxyHost());
                System.setProperty(labels[11], "" + HttpConnection.getProxyPort());
                Socket sock = new Socket(HttpConnection.getProxyHost(), HttpConnection.getProxyPort());
                OutputStream proxyOutput = sock.getOutputStream();
                StringBuffer buffer = new StringBuffer();
                // The request puts the target host and port between labels[8] and labels[3], then
                // a user-agent line; if HttpConnection has none, HttpURLConnection.userAgent is
                // sent.
                buffer.append(labels[8] + host + "" + port +
                        labels[3]);
                if (HttpConnection.getUserAgent() != null) {
                    buffer.append(labels[13] + HttpConnection.getUserAgent() + labels[9]);
                } else {
                    buffer.append(labels[13] + HttpURLConnection.userAgent + labels[9]);
                }
                byte[] b = null;
                try {
                    b = buffer.toString().getBytes(labels[5]);
                } catch (UnsupportedEncodingException ue) {
                    b = buffer.toString().getBytes();
                }
                proxyOutput.write(b);
                proxyOutput.flush();
                byte[] buf = new byte[200];
                int data = -1;
                int cnt = 0;
                int empty = 0;
                boolean success = false;
                InputStream input = sock.getInputStream();
                // Reads the proxy reply until two line feeds arrive with only carriage returns
                // between them; any other byte resets the count. Only bytes before the first line
                // feed are kept, up to 200. Example: A CR LF CR LF keeps A (cnt 1) and stops at
                // the second LF. End of stream first throws.
                while (empty < 2) {
                    data = input.read();
                    if (data < 0) {
                        throw new IOException(labels[12]);
                    }
                    if (data == '\n') {
                        empty++;
                        success = true;
                    } else if (data != '\r') {
                        empty = 0;
                        if (!success) if (cnt < buf.length) buf[cnt++] = (byte) data;
                    }
                }
                b = null;
                String request = null;
                try {
                    request = new String(buf, 0, cnt, labels[5]);
                } catch (UnsupportedEncodingException ue) {
                    request = new String(buf, 0, cnt);
                }
                // The kept first line, lowercased, must contain labels[10], or connect fails and
                // reports the proxy host and port.
                if (request.toLowerCase().indexOf(labels[10]) == -1) {
                    throw new IOException(labels[6] + HttpConnection.getProxyHost() + "" + HttpConnection.getProxyPort());
                }
                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext()
                                .getSocketFactory();
                    } catch (Exception e) {
                        throw new IOException(labels[4] + e.getMessage());
                    }
                }
                // The SSL socket wraps the tunnel socket, and true makes closing it also close the
                // tunnel.
                socket = (SSLSocket) socketFactory.createSocket(
                        sock,
                        host,
                        port, true);
            }
            // Listeners are attached before the explicit handshake so they see it complete;
            // streams and session are taken only after it succeeds.
            for (int i = 0; i < handshakeListeners.size(); i++) {
                HandshakeCompletedListener listener = (HandshakeCompletedListener)
                        handshakeListeners.get(i);
                ((SSLSocket)socket).addHandshakeCompletedListener(listener);
            }
            ((SSLSocket) socket).startHandshake();
            output = socket.getOutputStream();
            input = socket.getInputStream();
            session = ((SSLSocket) socket).getSession();
        }
    }

    public SSLSession getSession() {
        return this.session;
    }

    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        synchronized (this) {
            handshakeListeners.addElement(listener);
        }
    }

    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        handshakeListeners.removeElement(listener);
    }

    public void setSocketFactory(SSLSocketFactory factory) {
        socketFactory = factory;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void loadTrustStore(String location, String password)
            throws HttpException {
        loadTrustStoreWithType(location, password, defaultKeyStoreType);
    }

    public void loadTrustStoreWithType(String location, String password,
                                       String type) throws HttpException {
        trustStorePath = location;
        trustStorePassword = password;
        trustStoreType = type;
        if (trustStoreType == null) {
            trustStoreType = defaultKeyStoreType;
        }
        // Any failure, including a missing file or a null password, becomes HttpException and
        // leaves trustManagers unchanged.
        try {
            KeyStore store = KeyStore.getInstance(trustStoreType);
            store.load(new FileInputStream(trustStorePath), trustStorePassword.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
            factory.init(store);
            // The new managers take effect only through a context built afterwards; an already
            // cached socketFactory keeps the old ones.
            trustManagers = factory.getTrustManagers();
        } catch (Exception e) {
            throw new HttpException(labels[1], e);
        }
    }

    public void loadKeyStore(String location, String password)
            throws HttpException {
        loadKeyStoreWithType(location, password, defaultKeyStoreType);
    }

    public void loadKeyStoreWithType(String location, String password,
                                     String type) throws HttpException {
        keyStorePath = location;
        keyStorePassword = password;
        keyStoreType = type;
        if (keyStoreType == null) {
            keyStoreType = defaultKeyStoreType;
        }
        try {
            KeyStore store = KeyStore.getInstance(keyStoreType);
            store.load(new FileInputStream(keyStorePath), keyStorePassword.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
            // One password both opens the store and recovers its keys.
            factory.init(store, keyStorePassword.toCharArray());
            keyManagers = factory.getKeyManagers();
        } catch (Exception e) {
            throw new HttpException(labels[0], e);
        }
        // Reached only after a successful load; when Event.flag is set, each such load flips the
        // static eventToggle.
        if (Event.flag) eventToggle = !eventToggle;
    }

    protected static TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the default trust material; on failure null is returned, and
            // SSLContext.init then looks up default trust managers from the installed providers.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            return null;
        }
    }

    private SSLContext createSslContext() throws Exception {
        // Uses protocol, keyManagers and trustManagers as they are at call time, with a fresh
        // SecureRandom.
        SSLContext context = SSLContext.getInstance(protocol);
        context.init(keyManagers, trustManagers,
                new SecureRandom());
        return context;
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ (char)113);
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (char)((i % 5) == 0 ? 40 :
                    ((i % 5) == 1 ? 109 :
                    ((i % 5) == 2 ? 111 :
                    ((i % 5) == 3 ? 98 : 113)))));
        }
        return new String(chars).intern();
    }

    static {
        // Runs before any instance exists, so the field initialisers for protocol, algorithm and
        // the store types read these values.
        defaultAlgorithm = decodeString(decodeChars(""));
        defaultProtocol = decodeString(decodeChars(""));
        defaultKeyStoreType = decodeString(decodeChars(""));
    }

}
