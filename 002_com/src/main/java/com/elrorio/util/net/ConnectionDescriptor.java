/*
 * Holds the parameters for opening a connection: a local and a remote TransportAddress plus a
 * timeout. The constructors go through the setters, so the null checks and the timeout bound apply
 * at construction. The no-argument form skips them and leaves both addresses null until they are
 * set. Equality rests on the remote address alone.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

public class ConnectionDescriptor {
    private TransportAddress localAddress;
    private TransportAddress remoteAddress;
    private long timeout;
    /**
     * Computed once during class initialisation by passing each literal through toXorChars and
     * then xorToString; entries are referenced by index below.
     */
    private static final String[] messages = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };


    public ConnectionDescriptor(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
        setLocalAddress(localAddress);
        setRemoteAddress(remoteAddress);
        setTimeout(timeout);
    }

    public ConnectionDescriptor(TransportAddress remoteAddress, long timeout) {
        // The local side defaults to a TransportAddress built from messages[3] with port 0.
        setLocalAddress(new TransportAddress(messages[3], 0));
        setRemoteAddress(remoteAddress);
        setTimeout(timeout);
    }

    public ConnectionDescriptor() {
    }

    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(TransportAddress localAddress) {
        Assert.notNull(localAddress);

        this.localAddress = localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(TransportAddress remoteAddress) {
        Assert.notNull(remoteAddress);

        this.remoteAddress = remoteAddress;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[4]);

        this.timeout = timeout;
    }

    /**
     * Compares remote addresses only, so descriptors that differ just in local address or timeout
     * are equal; the getClass test keeps subclasses from matching. remoteAddress must be set
     * before equals or hashCode is used.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionDescriptor that = (ConnectionDescriptor) o;
        return remoteAddress.equals(that.remoteAddress);

    }

    public int hashCode() {
        return remoteAddress.hashCode();
    }

    public String toString() {
        return new StringBuffer()
                .append(messages[2])
                .append(localAddress)
                .append(messages[0])
                .append(remoteAddress)
                .append(messages[1])
                .append(timeout)
                .append("")
                .toString();
    }

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character input is changed here, and that char is XORed again with the
        // position-0 key in xorToString.
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Second step: XOR every char with a rotating five-value key
    private static String xorToString(char[] chars) {
        for (int i = 0, charsLen = chars.length; i < charsLen; i++) {
            char key;
            // The key depends on position modulo 5; for example, index 7 uses the case 2 key.
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 68;
            }
            chars[i] ^= key;
        }

        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
