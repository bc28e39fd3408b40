/*
 * Holds a route from an optional local transport address to a required remote one, plus a timeout
 * in milliseconds. Every constructor except the no-argument one delegates to the three-argument
 * form, which requires a non-null remote address and a non-negative timeout; the setters repeat
 * those checks. A timeout of zero counts as unset, and resolveTimeout then substitutes a positive
 * default given by the caller. Equality and hashing use only the remote address, so routes that
 * differ only in local address or timeout compare equal.
 */
package com.elrorio.util.net;

import com.elrorio.util.Duration;
import com.elrorio.util.ArgChecks;

public class AddressRoute {

    private TransportAddress localAddress;
    private TransportAddress remoteAddress;
    /**
     * Zero means this route sets no timeout of its own; see resolveTimeout.
     */
    private long timeout;

    static {
        // messages for argument checks and toString
        String[] s1 = new String[5];
        s1[4] = decode("");
        s1[3] = decode("");
        s1[2] = decode("");
        s1[1] = decode("");
        s1[0] = decode("");
        MESSAGES = s1;
    }

    public AddressRoute(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
        this.localAddress = localAddress;
        ArgChecks.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        ArgChecks.checkNotLessThan(timeout, 0L, MESSAGES[0]);
        this.timeout = timeout;
    }

    public AddressRoute(TransportAddress localAddress, TransportAddress remoteAddress, Duration timeout) {
        // The Duration form converts to milliseconds before the shared checks run.
        this(localAddress, remoteAddress, timeout.millis());
    }

    public AddressRoute(TransportAddress remoteAddress, long timeout) {
        // Passing null here leaves the local address unset; it is never checked.
        this(null, remoteAddress, timeout);
    }

    public AddressRoute(TransportAddress remoteAddress, Duration timeout) {
        this(remoteAddress, timeout.millis());
    }

    public AddressRoute() {}

    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(TransportAddress localAddress) {
        this.localAddress = localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(TransportAddress remoteAddress) {
        ArgChecks.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        ArgChecks.checkNotLessThan(timeout, 0L, MESSAGES[0]);
        this.timeout = timeout;
    }

    public long resolveTimeout(long defaultTimeout) {
        ArgChecks.checkGreaterThan(defaultTimeout, 0L, MESSAGES[1]);
        // The default must be above zero. Example: with timeout 0 and default 5000 the result is
        // 5000, but with timeout 200 it is 200 whatever the default.
        return timeout > 0 ? timeout : defaultTimeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;

        AddressRoute addressRoute = (AddressRoute)o;

        // Local address and timeout are ignored, which keeps this consistent with hashCode.
        return remoteAddress.equals(addressRoute.remoteAddress);
    }

    @Override
    public int hashCode() {
        return remoteAddress.hashCode();
    }

    @Override
    public String toString() {
        return
                MESSAGES[3] + localAddress +
						MESSAGES[2] + remoteAddress +
						MESSAGES[4] + timeout
                ;
    }

    // XOR-decodes an embedded string
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key depends on the character's position modulo 5, and each character is XORed
            // with its key.
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Assigned once in the static initializer, which the language allows before this declaration.
     */
    private static final String[] MESSAGES;

}
