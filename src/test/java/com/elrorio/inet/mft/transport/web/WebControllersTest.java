/*
 * Deploys the packaged web application in an embedded Jetty server on a free loopback port and
 * talks to it over raw sockets. Two handlers are bound after start on the static event contexts of
 * the front controller and the WebDAV controller. Each handler records what it receives in a
 * shared list, which the tests compare with the requests they sent. The handlers are unbound
 * before the server stops because those static contexts outlive each test instance.
 */
package com.elrorio.inet.mft.transport.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * The shipped web application (webapp/WEB-INF/web.xml) in Jetty on 127.0.0.1, set up as WebServer sets it up:
 * the web client's and WebDAV's requests reach the services bound to the controllers' event contexts
 * (as the domains' HttpService and WebDavService bind themselves).
 */
public class WebControllersTest {

    private Server server;
    private int port;
    /**
     * Raw list of what the handlers saw, in call order. JUnit makes a new instance for each test,
     * so every test starts with an empty list.
     */
    private final List seen = new ArrayList();

    private final WebRequest.Handler httpService = new WebRequest.Handler() {
        public void handle(WebRequest request) {
            // Records the command name the controller resolved from the URL; for /files/list.do
            // that is list.
            seen.add(request.getRequestContext().getCommandName());
            try {
                request.getResponse().getWriter().print("listed");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Marks the request handled; the text written above becomes the body the client reads.
            request.setHandled();
        }
    };

    private final WebDavRequest.Handler webDavService = new WebDavRequest.Handler() {
        public void handle(WebDavRequest request) {
            // Records the method, login and password that the controller took from the request.
            seen.add(request.getRequest().getMethod() + " " + request.getLogin() + " " + request.getPassword());
            // A GET throws instead of answering, which shows how the controller turns a handler
            // failure into a status; the test expects 501.
            if ("GET".equals(request.getRequest().getMethod())) {
                throw new IllegalStateException("no such file");
            }
            // Every other method gets 207, and the request is marked handled.
            request.getResponse().setStatus(207);
            request.setHandled();
        }
    };

    @Before
    public void startServer() throws Exception {
        // web.xml is found on the classpath. Its folder is WEB-INF, and that folder's parent is
        // the webapp root given to WebAppContext.
        File webXml = new File(getClass().getResource("/webapp/WEB-INF/web.xml").toURI());
        server = new Server();
        SocketConnector connector = new SocketConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the system choose a port; the one actually used is read after start.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext webApp = new WebAppContext(webXml.getParentFile().getParent(), "/");
        // The webapp expects an application context under this key, here built on a fresh event
        // context.
        webApp.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(new CommonEventContext()));
        server.setHandler(webApp);
        server.start();
        port = connector.getLocalPort();
        // The handlers are bound after start and before any request is sent.
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, httpService);
        WebDavController.EVENT_CONTEXT.bind(WebDavRequest.class, webDavService);
    }

    @After
    public void stopServer() throws Exception {
        // The event contexts are static fields, so without unbinding these handlers would stay
        // bound into later tests.
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, httpService);
        WebDavController.EVENT_CONTEXT.unbind(WebDavRequest.class, webDavService);
        server.stop();
    }

    @Test
    public void aFileManagerCommandReachesTheWebService() throws Exception {
        // HTTP/1.0 without keep-alive makes the server close the connection after replying, which
        // is how send knows the whole reply has arrived.
        String response = send("GET /files/list.do HTTP/1.0\r\n\r\n");
        assertTrue(response, response.startsWith("HTTP/1.1 200"));
        // The handler's text is the whole body, so the reply ends with it.
        assertTrue(response, response.endsWith("listed"));
        assertEquals("[list]", seen.toString());
    }

    @Test
    public void webDavAsksForCredentials() throws Exception {
        String response = send("PROPFIND /webdav/docs HTTP/1.0\r\nDepth: 1\r\n\r\n");
        // Without an Authorization header the controller answers 401 and never calls the handler,
        // so nothing is recorded.
        assertTrue(response, response.startsWith("HTTP/1.1 401"));
        assertEquals("[]", seen.toString());
    }

    @Test
    public void webDavRequestsCarryTheBasicCredentials() throws Exception {
        // The same Basic header is sent on all three requests, so each recorded entry should carry
        // the same login and password.
        String auth = "Authorization: Basic YWxpY2U6czNjcmV0\r\n";
        String propfind = send("PROPFIND /webdav/docs HTTP/1.0\r\n" + auth + "Depth: 1\r\n\r\n");
        // Content-Length 2 matches the two body bytes after the blank line.
        String put = send("PUT /webdav/docs/a.txt HTTP/1.0\r\n" + auth + "Content-Length: 2\r\n\r\nhi");
        String get = send("GET /webdav/docs/a.txt HTTP/1.0\r\n" + auth + "\r\n");
        assertTrue(propfind, propfind.startsWith("HTTP/1.1 207"));
        assertTrue(put, put.startsWith("HTTP/1.1 207"));
        // The handler throws on GET, and the reply must be 501 rather than the 207 of the other
        // methods.
        assertTrue(get, get.startsWith("HTTP/1.1 501"));
        assertEquals("[PROPFIND alice s3cret, PUT alice s3cret, GET alice s3cret]", seen.toString());
    }

    private String send(String request) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        try {
            OutputStream out = socket.getOutputStream();
            // ISO-8859-1 maps each char to a single byte, so the request text goes out unchanged.
            out.write(request.getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the server closes the connection; read returns -1 only at the end of the
            // stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            // The reply is decoded with the same charset so the status line and body can be
            // compared as strings.
            return response.toString("ISO-8859-1");
        } finally {
            socket.close();
        }
    }
}
