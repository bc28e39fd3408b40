/*
 * Builds a self-signed server key once with the JDK's keytool. It serves as the server's key
 * material and as the client's only trust anchor, and SecureSocket is run against a TLS server on
 * the loopback address at a free port. The first test upgrades a plain socket and checks a byte
 * round trip through a one-shot server that returns the byte plus one. The second asks for a host
 * name that the certificate does not carry and expects the handshake to fail.
 */
package com.elrorio.inet.ipclientssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TLS layer of IpClientSsl and TelnetSsl (IpClient refuses without a licence): SecureSocket turns the
 * connected TCP socket into a TLS socket, against a TLS echo server on 127.0.0.1.
 */
public class SecureSocketTest {

    private static SSLContext serverContext;
    private static SSLContext clientContext;

    /** A server key for CN=localhost; the client context trusts it. */
    @BeforeClass
    public static void makeContexts() throws Exception {
        File store = File.createTempFile("server", ".p12");
        // The temporary file only reserves a name; it is deleted so that keytool creates the
        // keystore there itself rather than opening an empty file.
        store.delete();
        // Runs keytool from the running JDK; the certificate is valid for one day, which covers a
        // test run.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "s", "-dname", "CN=localhost", "-validity", "1",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        // A nonzero exit means no keystore was written, so setup stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // The key material is in memory now, so the file is removed.
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust material, so the client trusts exactly this self-signed
        // certificate.
        tmf.init(keys);
        serverContext = SSLContext.getInstance("TLS");
        // The server context only needs its key; client authentication is not requested by
        // default.
        serverContext.init(kmf.getKeyManagers(), null, null);
        clientContext = SSLContext.getInstance("TLS");
        // The client has no key of its own.
        clientContext.init(null, tmf.getTrustManagers(), null);
    }

    @Test
    public void upgradesTheConnectedSocketToTls() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port, and a backlog of one is enough for the single connection.
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 1, local)) {
            // The server side runs on another thread because accept and the handshake block until
            // the client connects.
            CompletableFuture<Integer> echoed = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    int b = s.getInputStream().read();
                    // Returns the byte plus one, so a reply of 42 to 41 shows the data crossed TLS
                    // in both directions rather than coming back unchanged.
                    s.getOutputStream().write(b + 1);
                    return b;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // SecureSocket wraps the already connected plain socket using the client context, and
            // getSocket returns the TLS socket.
            Socket tls = new SecureSocket(new Socket(local, server.getLocalPort()), clientContext).getSocket();
            // getSession starts the handshake if it has not run and blocks until it completes, so
            // a valid session means the handshake succeeded.
            assertTrue(((SSLSocket) tls).getSession().isValid());
            tls.getOutputStream().write(41);
            assertEquals(42, tls.getInputStream().read());
            // The server's result confirms that it read the original 41.
            assertEquals(41, (int) echoed.get());
            tls.close();
        }
    }

    @Test
    public void refusesACertificateForAnotherHost() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 1, local)) {
            // The server accepts and reads once; the client's abort surfaces there as an
            // exception, which is dropped.
            CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read();
                } catch (Exception e) {
                    // the client gives up during the handshake
                }
            });
            // a trusted certificate for localhost, but the client asked for mail.example.com
            try {
                // The three-argument form names the expected host, and the handshake must fail
                // with SSLHandshakeException even though the certificate is trusted.
                new SecureSocket(new Socket(local, server.getLocalPort()), "mail.example.com", clientContext).getSocket().close();
                fail("certificate for localhost accepted for mail.example.com");
            } catch (SSLHandshakeException expected) {
            }
        }
    }
}
