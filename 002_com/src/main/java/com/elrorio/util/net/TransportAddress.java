/*
 * Holds a host and port and converts them to java.net address objects on demand. Both
 * field-setting constructors go through the setters, so every value passes its Assert check; the
 * no-argument one leaves host null and port 0 until the setters run.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class TransportAddress {

    /**
     * Key table for decodeString; it must stay above portRangeMessage, since static fields
     * initialize in textual order.
     */
    private static final int keys[] = {
        68, 64, 95, 70, 122
    };

    private String host;
    private int port;
    private static final String portRangeMessage = decodeString(prepareChars(""));

    public TransportAddress(String host, int port) {
        setHost(host);
        setPort(port);
    }

    public TransportAddress(InetSocketAddress socketAddress) {
        this(socketAddress.getHostName(), socketAddress.getPort());
    }

    public TransportAddress() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Bounds are inclusive: 0 and 65535 pass, -1 and 65536 fail.
        Assert.inRangeInclusive(port, 0L, 65535L, portRangeMessage);
        this.port = port;
    }

    public InetAddress asInetAddress() throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    public InetSocketAddress asSocketAddress() {
        // This constructor tries to resolve host immediately and yields an unresolved address if
        // that fails.
        return new InetSocketAddress(host, port);
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TransportAddress that = (TransportAddress) object;
        return port == that.port && host.equals(that.host);
    }

    public int hashCode() {
        int result;
        result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    public String toString() {
        return (new StringBuffer()).append(host).append("").append(port).toString();
    }

    private static char[] prepareChars(String s) {
        char result[] = s.toCharArray();
        if (result.length == 1)
            result[0] = (char)(result[0] ^ 0x7a);
        return result;
    }

    private static String decodeString(char code[]) {
        int i = 0;
        for(int l = code.length; i < l; i++) {
            // Char i is XORed with keys[i % 5], so index 6 uses keys[1].
            code[i] = (char)(code[i] ^ keys[i % 5]);
        }

        return (new String(code)).intern();
    }

}
