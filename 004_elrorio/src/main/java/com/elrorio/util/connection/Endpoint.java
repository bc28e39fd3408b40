/*
 * Holds a host and port pair and converts it to an InetAddress or an InetSocketAddress. The
 * constructors and setters require a non-null host and a port from 0 to 65535. The no-argument
 * constructor leaves host null and port 0 until the setters are called. equals and hashCode both
 * use host and port, so two endpoints with the same pair are interchangeable as keys.
 */
package com.elrorio.util.connection;

import com.elrorio.util.ArgChecks;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class Endpoint {

    private String host;
    private int port;

    /**
     * Message passed to ArgChecks.checkRange when a port is rejected; it is built once when the
     * class loads.
     */
    private static final String rangeMessage;

    // XOR-decoded string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        rangeMessage = new String(chars).intern();
    }

    public Endpoint(String host, int port) {
        ArgChecks.notNull(host);
        this.host = host;
        // The bounds 0 and 65535 cover every port number that TCP and UDP allow.
        ArgChecks.checkRange(port, 0, 65535, rangeMessage);
        this.port = port;
    }

    public Endpoint(InetAddress address, int port) {
        // A null address becomes an empty host string, so it gets past the host null check.
        this((address != null ? address.getHostAddress() : ""), port);
    }

    public Endpoint(InetSocketAddress address) {
        // getHostName may perform a reverse lookup when the socket address was created from a
        // literal IP.
        this(address.getHostName(), address.getPort());
    }

    public Endpoint() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        ArgChecks.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        ArgChecks.checkRange(port, 0, 65535, rangeMessage);
        this.port = port;
    }

    public InetAddress toInetAddress() throws UnknownHostException {
        // Resolving the host may trigger a DNS lookup; UnknownHostException is thrown when the
        // name cannot be resolved.
        return InetAddress.getByName(host);
    }

    public InetSocketAddress toSocketAddress() {
        // InetSocketAddress tries to resolve the host here; a name that cannot be resolved yields
        // an unresolved address rather than an exception.
        return new InetSocketAddress(host, port);
    }

    public boolean equals(Object o) {
        boolean b = true;
        if(this != o) {
            b = false;
            if(o != null && getClass() == o.getClass()) {
                Endpoint endpoint = (Endpoint)o;
                // Endpoints are equal only when both port and host match exactly; the host
                // comparison is case-sensitive, so "Host" and "host" differ.
                b = port == endpoint.port && host.equals(endpoint.host);
            }
        }
        return b;
    }

    public int hashCode() {
        // Example: a host hash of h with port 80 gives 31*h + 80; int overflow wraps around
        // silently.
        return 31 * host.hashCode() + port;
    }

    public String toString() {
        return host + "" + port;
    }

}
