/*
 * A javax.net SocketFactory whose sockets come from an SSLContext built once for each factory
 * instance. The context is created for a fixed protocol name and initialised with no key managers,
 * the default trust managers (null) and a new SecureRandom. Every createSocket overload forwards
 * to that context's SSLSocketFactory. getDefault builds a new factory on each call.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSL socket factory that uses the platform's default trust managers.
 */
public class SslSocketFactory extends SocketFactory {

    /**
     * This static method hides SocketFactory.getDefault, so callers that obtain the factory
     * through it receive a fresh instance each time.
     */
    public static SocketFactory getDefault() {
        try {
            return new SslSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This field is declared after getDefault, but static fields are initialised before any
     * outside call to a static method can run, so protocol is set before the first factory is
     * built.
     */
    private static final String protocol = decodeString("".toCharArray());

    private final SSLSocketFactory sslSocketFactory;

    public SslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = createSslContext();
        // Only the SSLSocketFactory is kept; the context itself is not stored.
        this.sslSocketFactory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Connects to host and port at once, as SSLSocketFactory.createSocket does; the TLS
        // handshake starts on the first I/O or on an explicit startHandshake.
        return sslSocketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return sslSocketFactory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslSocketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return sslSocketFactory.createSocket(address, port, localAddress, localPort);
    }

    private SSLContext createSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance(protocol);
        // An empty KeyManager array supplies no client credentials, while null trust managers make
        // init use the installed default trust managers.
        sslContext.init(new KeyManager[0], (TrustManager[]) null, new SecureRandom());
        return sslContext;
    }

    /**
     * Uses the same in-place XOR scheme as the other classes, with this class's own five keys, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
