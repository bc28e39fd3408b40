/*
 * Builds SSL sockets from an SSL context whose only trust manager is a NullTrustManager, so
 * certificate checks are left to that class. Each instance creates its own context once, in a
 * field initializer, and every createSocket overload passes its arguments unchanged to the
 * resulting factory.
 */
package com.elrorio.inet.util.ssl;

import com.elrorio.util.net.SSLContextTools.NullTrustManager;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** Socket factory creating SSL sockets which accept any certificate. */
public class TrustAllSocketFactory extends SocketFactory {

    /**
     * Runs during construction; the static algorithmName is already set here because static fields
     * are initialized when the class loads, before any instance exists.
     */
    private final SSLSocketFactory impl = createContext().getSocketFactory();

    private static final String algorithmName = decodeString(encodeChars(""));

    public static SocketFactory getDefault() {
        // Checked construction failures are wrapped because this static method, like
        // SocketFactory.getDefault, declares no checked exceptions.
        try { return new TrustAllSocketFactory(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * The throws clause is required because the impl initializer calls createContext, which throws
     * these checked exceptions.
     */
    public TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {}

    public Socket createSocket(String host, int port) throws IOException {
        return impl.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return impl.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return impl.createSocket(host, port);
    }

    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        return impl.createSocket(host, port, localAddress, localPort);
    }

    private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext ctx = SSLContext.getInstance(algorithmName);
        // An empty key-manager array gives the context no key material, so it offers no local
        // certificate.
        ctx.init(new KeyManager[0], new TrustManager[]{new NullTrustManager()}, new SecureRandom());
        return ctx;
    }

    private static char[] encodeChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 37;
        return c;
    }

    private static String decodeString(char[] c) {
        // Each character is XORed with one of five key values chosen by i % 5; for example, index
        // 7 uses the i % 5 == 2 value.
        for (int i = 0, length = c.length; i < length; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 93 : i % 5 == 1 ? 15 : i % 5 == 2 ? 81 : i % 5 == 3 ? 12 : 37);
        }
        return new String(c).intern();
    }

}
