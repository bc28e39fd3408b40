/*
 * Starts a JDK HttpServer on a free loopback port that accepts only an OPTIONS request with the
 * expected credentials. Such a request gets 200, plus a DAV header under /dav. The first test
 * checks that the WebDAV client connects, logs the reply status when debugging, and is handed back
 * by a resource closed and disconnected. The second expects connect to fail both for a wrong
 * password and for a path whose reply lacks the DAV header.
 */
package com.elrorio.inet.mft.resources;

import static org.junit.Assert.*;

import com.elrorio.ConnectionException;
import com.elrorio.WebDavTransferClient;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A WebDAV folder as a domain's remote resource, against a small WebDAV-answering server on 127.0.0.1. */
public class WebDavTransferResourceTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port; the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This is the only Authorization value accepted: the Basic scheme followed by the user and
        // password, joined by a colon and Base64 encoded.
        String expected = "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes("UTF-8"));
        server.createContext("/", exchange -> {
            boolean ok = "OPTIONS".equals(exchange.getRequestMethod())
                    && expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            // The DAV header is added only under /dav, so /plain answers 200 without announcing
            // WebDAV.
            if (ok && exchange.getRequestURI().getPath().startsWith("/dav")) {
                exchange.getResponseHeaders().add("DAV", "1,2");
            }
            // -1 means the response has no body. Any request that is not an authorized OPTIONS
            // gets 401.
            exchange.sendResponseHeaders(ok ? 200 : 401, -1);
            exchange.close();
        });
        server.start();
        // The base URL is built from the port the server actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private WebDavResourceDescriptor descriptor() {
        return new WebDavResourceDescriptor("docs", "127.0.0.1", server.getAddress().getPort(), "/dav", "", "ann", "secret", false, true, null);
    }

    @Test
    public void connectsAndIsNeverReused() throws Exception {
        WebDavTransferClient client = new WebDavTransferClient(base + "/dav", "ann", "secret");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        client.setDebugStream(new PrintStream(log, true));
        client.setDebug(true);
        client.connect();
        assertTrue(client.isConnected());
        // Debug output goes to the in-memory stream and must include the 200 status of the
        // server's reply.
        assertTrue(log.toString().contains("200"));

        WebDavTransferResource resource = new WebDavTransferResource(descriptor(), client);
        // The resource hands out the very client it was given, yet reports itself closed and has
        // disconnected that client, so a client passed in connected is not kept for reuse.
        assertSame(client, resource.asTransfer());
        assertTrue(resource.isClosed());
        assertFalse(client.isConnected());
    }

    @Test
    public void refusesWrongPasswordAndNonWebDavServer() {
        // Two failing cases: the right path with a wrong password, which gets 401, and the right
        // password on a path whose 200 reply has no DAV header.
        for (String[] c : new String[][] {{"/dav", "wrong"}, {"/plain", "secret"}}) {
            WebDavTransferClient client = new WebDavTransferClient(base + c[0], "ann", c[1]);
            try {
                client.connect();
                fail(c[0] + " " + c[1]);
            } catch (ConnectionException expected) {
                assertFalse(client.isConnected());
            }
        }
    }
}
