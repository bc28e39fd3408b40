/*
 * Limits how many connections one client address may hold at once. Connect and disconnect events
 * keep a per-address Counter in a map: the counter is created on an address's first connection and
 * removed when its count returns to zero. checkAddress looks up the address of a pending
 * connection to decide whether to deny it. The map is a plain HashMap, so every access to it
 * happens inside synchronized(this), while the address is resolved through InetTools.getIP before
 * the lock is taken.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.ConnectionPermissionHandler;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PerIpConnectionLimit extends AbstractMftComponent implements UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    private final int maxConnectionsPerIp;
    /**
     * Maps the address string from InetTools.getIP to its Counter; it holds only addresses with a
     * non-zero count, because a disconnect removes an entry when it reaches zero.
     */
    private final Map counterByIp;

    public PerIpConnectionLimit(MftDomain domain, int maxConnectionsPerIp) {
        super(domain);

        // The limit is checked against zero before it is stored.
        Assert.greaterOrEqual(maxConnectionsPerIp, 0L, strings[3]);
        this.maxConnectionsPerIp = maxConnectionsPerIp;
        this.counterByIp = new HashMap();

        logger.log(Level.INFO, strings[4] + eventRegistry);

        // Handlers are bound only after the map and the limit exist.
        bindEvents();

    }

    public int getMaxConnectionsPerIp() {
        return maxConnectionsPerIp;
    }

    public void checkAddress(ConnectionPermissionChecker connectionPermissionChecker) {
        // An earlier denial is kept by returning at once.
        if (!connectionPermissionChecker.isAllowed()) {
            return;
        }
        // The address is resolved outside the lock, so the lock covers only the map lookup.
        String connectionIp = InetTools.getIP(connectionPermissionChecker.getAddress());
        synchronized (this) {
            Counter counter = findCounter(connectionIp);
            // An address with no counter has no recorded connections and is never denied here.
            // With a limit of 2, three connect events from one address give a count of 3, and the
            // next check from that address is denied.
            if (counter != null && counter.getValue() > maxConnectionsPerIp) {
                connectionPermissionChecker.setDenied(new InvalidCredentialsException());
            }
        }
    }

    public void handle(UserConnectEvent userConnectEvent) {
        String clientIp = InetTools.getIP(userConnectEvent.getClientIP());
        synchronized (this) {
            Counter counter = findCounter(clientIp);
            // On an address's first connection a counter starting at 0 is created and stored, so
            // after the increment the address stands at 1.
            if (counter == null) {
                counter = new Counter(0L, Integer.MAX_VALUE, false);
                counterByIp.put(clientIp, counter);
            }
            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent userDisconnectEvent) {
        String clientIp = InetTools.getIP(userDisconnectEvent.getClientIP());
        synchronized (this) {
            Counter counter = findCounter(clientIp);
            // A disconnect for an address that has no counter is ignored.
            if (counter != null) {
                counter.decrement();
                // Removing the entry at zero stops the map from growing with addresses that no
                // longer hold connections; the next connect creates a new counter.
                if (counter.getValue() == 0) {
                    counterByIp.remove(clientIp);
                }
            }
        }
    }

    /**
     * The parent binds first and then the three event types; unbindEvents unbinds those before it
     * calls the parent.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        // Each Class is loaded by name on its first bind or unbind and cached in a static field
        // shared by all instances.
        eventRegistry.bind(boundClassA == null ? (boundClassA = PerIpConnectionLimit.loadClass(strings[0])) : boundClassA, this);
        eventRegistry.bind(boundClassB == null ? (boundClassB = PerIpConnectionLimit.loadClass(strings[2])) : boundClassB, this);
        eventRegistry.bind(boundClassC == null ? (boundClassC = PerIpConnectionLimit.loadClass(strings[1])) : boundClassC, this);
    }

    protected synchronized void unbindEvents() {
        eventRegistry.unbind(boundClassA == null ? (boundClassA = PerIpConnectionLimit.loadClass(strings[0])) : boundClassA, this);
        eventRegistry.unbind(boundClassB == null ? (boundClassB = PerIpConnectionLimit.loadClass(strings[2])) : boundClassB, this);
        eventRegistry.unbind(boundClassC == null ? (boundClassC = PerIpConnectionLimit.loadClass(strings[1])) : boundClassC, this);

        super.unbindEvents();
    }

    /**
     * Returns null for an address with no entry; every caller holds the instance lock.
     */
    private Counter findCounter(String connectionIp) {
        return (Counter) counterByIp.get(connectionIp);
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, unchecked, through sneakyThrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static Class boundClassA, boundClassB, boundClassC;

    private static final String[] strings = new String[]{xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray(""))};

    // single-character strings get an extra xor on their only character
    private static final char[] toXorArray(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] = (char) (c[0] ^ 0x3F);
        return c;
    }

    // xors each character with a repeating five-value key
    private static final String xorDecode(char[] c) {
        int l = (c.length);
        // The key is indexed with i % 5, so positions 0 and 5 use the same entry.
        for (int i = 0; l > i; i++)
            c[i] = (char) (c[i] ^ (xorKey()[i % 5]));
        return (new String(c)).intern();
    }

    private static final int[] xorKey() {
        return new int[]{101, 101, 63, 11, 63};
    }

    /**
     * Rethrows any Throwable without declaring it, since the erased cast is never checked.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
