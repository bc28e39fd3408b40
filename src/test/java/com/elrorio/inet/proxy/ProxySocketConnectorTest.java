/*
 * Connects through a SOCKS 5 proxy played by a one-connection server thread on the loopback
 * address, and checks what the connector sends and how it handles the proxy's reply. The server's
 * future returns the 10-byte connect request it read, so a test compares it after the connection
 * is used. With status 0 the connection carries a byte to the echoing server and back. With a
 * nonzero status, connect must throw and close the socket, which lets the server's final read end.
 */
package com.elrorio.inet.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.connection.StreamIOException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;
import com.elrorio.util.ssl.ConnectionOptions;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import org.junit.Test;

/** A connection through a SOCKS 5 proxy: TCP to the proxy, then the handshake for the target. */
public class ProxySocketConnectorTest {

    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    /** A one-connection SOCKS 5 server: no authentication, answers the connect with the status, then echoes a byte. */
    private static CompletableFuture<byte[]> serve(ServerSocket server, int status) {
        // Runs on the common pool; any failure is rethrown unchecked so that get on the future
        // reports it.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // The greeting is read as exactly four bytes, so the connector's greeting must be
                // that long; the answer 5, 0 picks version 5 with no authentication.
                byte[] greeting = new byte[4];
                in.readFully(greeting);
                s.getOutputStream().write(new byte[] { 5, 0 });
                // An IPv4 connect request is 10 bytes: version, command, reserved, address type,
                // four address bytes and two port bytes.
                byte[] request = new byte[10];
                in.readFully(request);
                s.getOutputStream().write(new byte[] { 5, (byte) status, 0, 1, 127, 0, 0, 1, 0, 1 });
                // read returns -1 when the client closes without sending, so in the refused case
                // nothing is echoed and the thread ends.
                int b = in.read();
                if (b >= 0) {
                    s.getOutputStream().write(b);
                }
                return request;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static ProxySocketConnector connector(ServerSocket server) {
        ProxyDescriptor proxy = new ProxyDescriptor(LOCAL.getHostAddress(), server.getLocalPort(), null, null);
        // Port 4321 on loopback is never listened on; it is reached only as the target named
        // inside the SOCKS request.
        TransportRoute route = new TransportRoute(new TransportAddress(LOCAL, 4321), 5000);
        ConnectionOptions options = new ConnectionOptions(false, null, null, null, null, null, null, null);
        return new ProxySocketConnector(proxy, new Socks5Proxy(Logger.getLogger("test")), route, options);
    }

    @Test
    public void connectsThroughTheProxyToTheTarget() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, LOCAL)) {
            CompletableFuture<byte[]> request = serve(server, 0);
            RawConnection connection = connector(server).connect();
            // One byte written and read back shows the stream runs through the proxy socket to the
            // echo.
            new RawConnectionOutputStream(connection).write('x');
            assertEquals('x', new RawConnectionInputStream(connection).read());
            connection.close();
            // Command 1 is connect; port 4321 is 0x10E1 (16 * 256 + 225), sent high byte first
            // after 127.0.0.1.
            assertArrayEquals(new byte[] { 5, 1, 0, 1, 127, 0, 0, 1, 0x10, (byte) 0xe1 }, request.get());
        }
    }

    @Test
    public void refusedConnectFailsAndClosesTheProxyConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, LOCAL)) {
            // Status 5 is a nonzero SOCKS 5 reply, so the connect is refused.
            CompletableFuture<byte[]> request = serve(server, 5);
            try {
                connector(server).connect();
                fail("a refused SOCKS connect must fail");
            } catch (StreamIOException expected) {
            }
            // The five-second limit makes a connector that left the socket open fail the test
            // instead of hanging it.
            request.get(5, TimeUnit.SECONDS); // the server saw the connection closed instead of data
        }
    }
}
