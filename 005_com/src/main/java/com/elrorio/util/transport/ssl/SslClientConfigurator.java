/*
 * Secures a connection by building an SSLSocket through the given SSLSocketFactory, applying the
 * chosen protocols, cipher suites, options, client mode and handshake listener, and then starting
 * the TLS handshake. The transport must be an SslConnection. Any other type fails the cast, which
 * performHandshake reports as a WrappedIOException and configureClient ignores.
 */
package com.elrorio.util.transport.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.channel.ConnectionProtector;
import com.elrorio.util.net.channel.Transport;
import com.elrorio.util.net.channel.WrappedIOException;
import com.elrorio.util.reflect.SslParameterUtil;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslClientConfigurator implements ConnectionProtector {

    private final SSLSocketFactory sslSocketFactory;
    private final String[] enabledProtocols;
    private final String[] enabledCipherSuites;
    private final SslOptions sslOptions;
    private final boolean clientMode;
    private final boolean keepAlive;
    private final HandshakeCompletedListener handshakeListener;

    private static final String sslParameterKey;

    // Decodes the masked string constant.
    static {
        // Each character is XORed with the mask for its index modulo 5, and the result is interned
        // as the parameter key.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        sslParameterKey = new String(chars).intern();
    }

    public SslClientConfigurator(SSLSocketFactory sslSocketFactory, String[] enabledProtocols,
                                 String[] enabledCipherSuites, SslOptions sslOptions, boolean clientMode,
                                 boolean keepAlive, HandshakeCompletedListener handshakeListener) {
        ArgChecks.ensure(sslSocketFactory);
        this.sslSocketFactory = sslSocketFactory;
        this.enabledProtocols = enabledProtocols;
        this.enabledCipherSuites = enabledCipherSuites;
        ArgChecks.ensure(sslOptions);
        this.sslOptions = sslOptions;
        this.clientMode = clientMode;
        this.keepAlive = keepAlive;
        this.handshakeListener = handshakeListener;
    }

    @Override
    public void performHandshake(Transport transport) throws WrappedIOException {
        try {
            SslConnection connection = (SslConnection) transport;
            SSLSocket sslSocket = connection.createSslSocket(sslSocketFactory);
            // Configuration happens before startHandshake, because client mode must be set before
            // the handshake begins and the listener must be registered in time to see this first
            // handshake.
            this.configureSocket(sslSocket);
            sslSocket.startHandshake();
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }

    }

    @Override
    public void configureClient(Transport transport) {
        try {
            SslConnection connection = (SslConnection) transport;
            // Closes the connection, passing keepAlive on. Any exception from the cast or the
            // close is ignored, so none reaches the caller.
            connection.close(this.keepAlive);
        } catch (Exception ignore) {
        }
    }

    private void configureSocket(SSLSocket sslSocket) {
        // A null or empty array leaves the socket's own protocol list in place; the same holds for
        // cipher suites below.
        if (this.enabledProtocols != null && this.enabledProtocols.length > 0) {
            sslSocket.setEnabledProtocols(this.enabledProtocols);
        }

        if (this.enabledCipherSuites != null && this.enabledCipherSuites.length > 0) {
            sslSocket.setEnabledCipherSuites(this.enabledCipherSuites);
            // Runs only when cipher suites were given, and after setEnabledCipherSuites, so the
            // parameters it reads back already carry those suites and writing them back does not
            // undo them.
            applySslParameters(sslSocket);
        }

        sslOptions.applyTo(sslSocket);
        sslSocket.setUseClientMode(clientMode);
        if (handshakeListener != null) {
            sslSocket.addHandshakeCompletedListener(handshakeListener);
        }
    }

    private void applySslParameters(SSLSocket sslSocket) {
        SSLParameters sslParameters = sslSocket.getSSLParameters();

        try {
            // If setParameter throws, setSSLParameters is skipped and the socket keeps its
            // parameters unchanged; the error is ignored.
            SslParameterUtil.setParameter(sslParameters, sslParameterKey, Boolean.TRUE);
            sslSocket.setSSLParameters(sslParameters);
        } catch (Exception ignore) {
        }
    }
}
