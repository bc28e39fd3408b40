/*
 * Holds the connection and login settings that IMAP and POP clients share and turns them into an
 * IpClient through newClient. Subclasses read the protected fields directly and call debug to echo
 * protocol lines when debugging is on. Proxy settings stay private and reach the client only
 * inside newClient, and only when a proxy host is set.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * The settings a mailbox client (IMAP, POP) shares: server, login, timeouts, debug output and the
 * proxy of the {@link IpClient} it connects through.
 */
public abstract class MailboxClient implements Serializable {

    protected String hostname = "";
    protected String username;
    protected String password;
    protected int port;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    protected int authMode; // 0: the plain login of each protocol (AUTH_LOGIN, AUTH_PASS)
    protected boolean debug;
    /**
     * Transient, so it is null after deserialization; debug checks for null and prints nothing
     * until setDebugStream gives a new stream.
     */
    private transient PrintStream debugStream = System.out;
    private String proxyHost;
    /**
     * 1080 is the default proxy port here, and clearProxySettings puts it back to this value.
     */
    private int proxyPort = 1080;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyType;

    protected MailboxClient(int port) {
        this.port = port;
    }

    protected MailboxClient(int port, String hostname, String username, String password) {
        this.port = port;
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    public void setProxyHost(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    public void setProxyType(String type) {
        this.proxyType = type;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        // Clearing the host to null is what turns the proxy off, since newClient tests only the
        // host.
        setProxyHost(null, 1080);
        setProxyType(null);
    }

    /** A client for the server, through the proxy if one is set, not yet connected. */
    protected IpClient newClient() {
        // The connect timeout goes to the constructor and the read timeout is set afterwards,
        // whether or not a proxy is used.
        IpClient client = new IpClient(hostname, port, connectTimeout);
        // Credentials and type are passed as they stand, so a proxy host set without
        // setProxyAuthentication passes null username and password.
        if (proxyHost != null) {
            client.setProxyHost(proxyHost, proxyPort);
            client.setProxyAuthentication(proxyUsername, proxyPassword);
            client.setProxyType(proxyType);
        }
        client.setReadTimeout(readTimeout);
        return client;
    }

    protected void debug(String line) {
        if (debug && debugStream != null) {
            debugStream.println(line);
        }
    }

    /** Reads one line, without its line end; {@code null} at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        return IOTools.readLine(in);
    }
}
