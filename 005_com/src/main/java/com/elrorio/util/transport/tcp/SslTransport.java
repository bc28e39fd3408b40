/*
 * Layers TLS over an existing connection: open casts the ConnectionInfo to a TransportConnection,
 * has it build an SSLSocket from the context's socket factory, applies the stored protocols,
 * cipher suites, socket settings, client mode and handshake listener, then starts the handshake at
 * once so failures surface inside open. Every field is read again on each open, so a setter's
 * change takes effect on the next connection opened. Both open and close wrap any exception in
 * TransportException.
 */
package com.elrorio.util.transport.tcp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.transport.core.ConnectionInfo;
import com.elrorio.util.transport.core.Transport;
import com.elrorio.util.transport.core.TransportException;

import java.util.Arrays;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class SslTransport implements Transport {

    private SSLContext sslContext;
    private String[] protocols;
    private String[] cipherSuites;
    private SocketConfig socketConfig;
    private boolean useClientMode;
    private boolean layered;
    private HandshakeCompletedListener handshakeListener;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the XOR masking applied to the string literals.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    public SslTransport(SSLContext context,
                        String[] protocols,
                        String[] cipherSuites,
                        SocketConfig socketConfig,
                        boolean useClientMode,
                        boolean layered,
                        HandshakeCompletedListener handshakeListener) {
        // Context and socket config are required because open and configureSocket dereference
        // them; protocols, cipher suites and listener may be null and are then skipped.
        ArgChecks.checkNotNull(context);
        this.sslContext = context;
        this.protocols = protocols;
        this.cipherSuites = cipherSuites;
        ArgChecks.checkNotNull(socketConfig);
        this.socketConfig = socketConfig;
        this.useClientMode = useClientMode;
        this.layered = layered;
        this.handshakeListener = handshakeListener;
    }

    @Override
    public void open(ConnectionInfo connectionInfo) throws TransportException {
        try {
            // The cast assumes connectionInfo is a TransportConnection; any other type raises
            // ClassCastException, which the catch below wraps like any other failure.
            SSLSocket socket = ((TransportConnection) connectionInfo).createSslSocket(sslContext.getSocketFactory(), layered);
            // Configuration must come before startHandshake: enabled protocols, cipher suites and
            // client mode are read when the handshake runs, and setUseClientMode throws
            // IllegalArgumentException once handshaking has begun.
            configureSocket(socket);
            socket.startHandshake();
        } catch (Exception e) {
            // Runtime exceptions are caught here too, so callers see only TransportException from
            // open.
            throw new TransportException(e);
        }
    }

    @Override
    public void close(ConnectionInfo connectionInfo) throws TransportException {
        // Closing goes through the same TransportConnection cast, so a foreign ConnectionInfo also
        // fails here, wrapped.
        try {
            ((TransportConnection) connectionInfo).close();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * The null check keeps the invariant from the constructor, so a later open cannot fail on a
     * null context.
     */
    public void setSslContext(SSLContext sslContext) {
        ArgChecks.checkNotNull(sslContext);
        this.sslContext = sslContext;
    }

    public String[] getCipherSuites() {
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public String[] getProtocols() {
        return protocols;
    }

    public void setProtocols(String[] protocols) {
        this.protocols = protocols;
    }

    public SocketConfig getSocketConfig() {
        return socketConfig;
    }

    public void setSocketConfig(SocketConfig socketConfig) {
        ArgChecks.checkNotNull(socketConfig);
        this.socketConfig = socketConfig;
    }

    public boolean isUseClientMode() {
        return useClientMode;
    }

    public void setUseClientMode(boolean useClientMode) {
        this.useClientMode = useClientMode;
    }

    public boolean isLayered() {
        return layered;
    }

    public void setLayered(boolean layered) {
        this.layered = layered;
    }

    public HandshakeCompletedListener getHandshakeListener() {
        return handshakeListener;
    }

    public void setHandshakeListener(HandshakeCompletedListener handshakeListener) {
        this.handshakeListener = handshakeListener;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or null when an array is unset.
        return STRINGS[2] + sslContext +
                STRINGS[1] + Arrays.toString(protocols) +
                STRINGS[4] + Arrays.toString(cipherSuites) +
                STRINGS[6] + socketConfig +
                STRINGS[3] + useClientMode +
                STRINGS[5] + layered +
                STRINGS[0] + handshakeListener +
                '}';
    }

    private void configureSocket(SSLSocket socket) {
        // A null or empty array leaves the socket's default protocols in place instead of enabling
        // none.
        if (protocols != null && protocols.length > 0) {
            socket.setEnabledProtocols(protocols);
        }
        // Same rule as protocols: null or empty keeps the factory's default cipher suites.
        if (cipherSuites != null && cipherSuites.length > 0) {
            socket.setEnabledCipherSuites(cipherSuites);
        }
        // Socket settings are applied after protocol and cipher selection but still before the
        // handshake.
        socketConfig.applyTo(socket);
        socket.setUseClientMode(useClientMode);
        // SSLSocket rejects a null listener with IllegalArgumentException, so a null one is
        // skipped rather than registered.
        if (handshakeListener == null) {
            return;
        }
        socket.addHandshakeCompletedListener(handshakeListener);
    }

}
