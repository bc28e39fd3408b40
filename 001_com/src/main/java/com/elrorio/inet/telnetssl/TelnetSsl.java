/*
 * Telnet client that runs over SSL through IpClientSsl, optionally through a proxy and with server
 * and client certificates. The setters only record settings. connect reads them afresh each time:
 * it builds a new IpClientSsl and passes on the proxy only when a proxy host is set. It passes
 * each certificate pair only when both certificate and key are non-null. It then connects, wraps
 * the socket input and the client output in telnet streams, starts the reader thread and notifies
 * listeners. disconnect waits one second, then closes the client and both streams, ignoring
 * failures.
 */
package com.elrorio.inet.telnetssl;

import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetInputStream;
import com.elrorio.inet.telnet.TelnetOutputStream;
import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class TelnetSsl extends Telnet {
    /**
     * Proxy type used until setProxyType is called, and restored by clearProxySettings; it is
     * computed in the static initializer at the end of the class.
     */
    private static final String DEFAULT_PROXY_TYPE;
    public static boolean flag;
    private IpClientSsl sslClient = null;
    private String serverCertificate = null;
    private String serverCertificateKey = null;
    private String serverCertificatePassword = null;
    private String clientCertificate = null;
    private String clientCertificateKey = null;
    private String clientCertificatePassword = null;
    /**
     * Port that goes with a cleared proxy host; proxyPort starts at the same value.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * While the proxy host is null, connect configures no proxy, whatever the port, credentials
     * and type hold.
     */
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType;

    public TelnetSsl(String hostname) {
        super(hostname);
        this.proxyType = DEFAULT_PROXY_TYPE;
    }

    public TelnetSsl(String hostname, int port) {
        super(hostname, port);
        boolean current = flag;
        this.proxyType = DEFAULT_PROXY_TYPE;
        if (ArgChecks.state) {
            flag = !current;
        }
    }

    public void connect() throws TelnetException {
        boolean state = flag;
        // A new client is built on every call, so settings changed between connects apply to the
        // next connect.
        this.sslClient = new IpClientSsl(this.hostname, this.port, this.timeout);
        String value = this.proxyHost;
        if (!state) {
            if (value != null) {
                this.sslClient.setProxyHost(this.proxyHost, this.proxyPort);
                this.sslClient.setProxyAuthentication(this.proxyUser, this.proxyPassword);
                this.sslClient.setProxyType(this.proxyType);
            }

            value = this.serverCertificate;
        }

        // Server certificates go to the client only when both certificate and key are non-null;
        // the password may be null.
        if (!state && value != null) {
            value = this.serverCertificateKey;
            if (state || value != null) {
                this.sslClient.setServerCertificates(this.serverCertificate, this.serverCertificateKey, this.serverCertificatePassword);
            }
        }

        if (!state) {
            value = this.clientCertificate;
        }

        // Client certificates follow the same rule as server certificates: both certificate and
        // key must be non-null, and the password may be null.
        if (!state && value != null && this.clientCertificateKey != null) {
            this.sslClient.setClientCertificates(this.clientCertificate, this.clientCertificateKey, this.clientCertificatePassword);
        }

        try {
            this.sslClient.connect();
            this.socket = this.sslClient.getSocket();
            // Input is read from the raw socket, while output goes through the client's own output
            // stream.
            this.input = new TelnetInputStream(this, this.socket.getInputStream());
            this.output = new TelnetOutputStream(this.sslClient.getOutputStream());
            this.reader = new Thread(new TelnetReader(this, this.input));
            this.reader.start();
            this.fireTelnetConnected(this.hostname, this.port);
        } catch (IpClientException e) {
            e.printStackTrace();
            throw new TelnetException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TelnetException(e.getMessage(), e);
        }

        if (state) {
            ArgChecks.state = !ArgChecks.state;
        }

    }

    public void disconnect() {
        try {
            // Waits one second before closing. An interruption or other exception during the wait
            // is ignored, and closing goes ahead.
            Thread.sleep(1000L);
        } catch (Exception ignored) {
        }

        // Each close step has its own try, so one failure, or a field still null because connect
        // never ran, does not skip the later steps.
        try {
            this.sslClient.disconnect();
        } catch (Exception ignored) {
        }

        try {
            this.input.close();
        } catch (Exception ignored) {
        }

        try {
            this.output.close();
        } catch (Exception ignored) {
        }

    }

    public void setServerCertificates(String certificate, String key) {
        this.serverCertificate = certificate;
        this.serverCertificateKey = key;
    }

    public void setServerCertificates(String certificate, String key, String password) {
        this.serverCertificate = certificate;
        this.serverCertificateKey = key;
        this.serverCertificatePassword = password;
    }

    public void setClientCertificates(String certificate, String key) {
        this.clientCertificate = certificate;
        this.clientCertificateKey = key;
    }

    public void setClientCertificates(String certificate, String key, String password) {
        this.clientCertificate = certificate;
        this.clientCertificateKey = key;
        this.clientCertificatePassword = password;
    }

    public void setProxyAuthentication(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Restores the settings a new instance starts with: no proxy host, port 1080, no credentials
     * and the default type.
     */
    public void clearProxySettings() {
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, 1080);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    // Decodes the default proxy type.
    static {
        // The default type is made by XORing each character of a source string with a key chosen
        // by its index modulo 5 and interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 58;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        DEFAULT_PROXY_TYPE = (new String(buffer)).intern();
    }
}
