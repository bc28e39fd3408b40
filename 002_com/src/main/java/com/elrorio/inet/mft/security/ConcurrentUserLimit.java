/*
 * Keeps a running count of connected users and denies a pending connection once that count exceeds
 * a fixed limit. Connect and disconnect events reach the instance through the component's event
 * registry and move the shared counter up and down, while checkAddress reads the counter to decide
 * on a new connection. Every method that touches the counter or the limit is synchronized on the
 * instance, so counting and checking never interleave. The constructor checks and stores the
 * limit, logs, and registers with the registry only after that.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionPermissionChecker;
import com.elrorio.inet.ConnectionPermissionHandler;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConcurrentUserLimit extends AbstractMftComponent implements UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    private final int maxConnections;
    /**
     * Number of users counted as connected: each connect event raises it, each disconnect event
     * lowers it, and checkAddress reads it.
     */
    private int activeConnections;

    public ConcurrentUserLimit(MftDomain domain, int maxConnections) {
        super(domain);
        // The limit is checked against zero before it is stored.
        Assert.greaterOrEqual(maxConnections, 0L, strings[3]);
        this.maxConnections = maxConnections;

        logger.log(Level.INFO, strings[4] + eventRegistry);

        // Registration comes last so that no event can reach this instance before maxConnections
        // is set.
        bindEvents();
    }

    public synchronized int getMaxConnections() {
        return this.maxConnections;
    }

    public synchronized void checkAddress(ConnectionPermissionChecker connectionPermissionChecker) {
        // A checker that is already denied is left alone, so the earlier denial reason is kept.
        if (connectionPermissionChecker.isAllowed())
            if (this.activeConnections > maxConnections) {
                connectionPermissionChecker.setDenied(new InvalidCredentialsException());
            }
    }

    public synchronized void handle(UserConnectEvent userConnectEvent) {
        this.activeConnections++;
    }

    public synchronized void handle(UserDisconnectEvent userDisconnectEvent) {
        this.activeConnections--;
    }

    /**
     * The parent's bindings are made first and this class's three event types after them;
     * unbindEvents removes them in the reverse order.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        // Each Class is resolved by name on its first bind or unbind and cached in a static field
        // that all instances share.
        eventRegistry.bind(boundClassA == null? (boundClassA = ConcurrentUserLimit.loadClass(strings[0])) : boundClassA, this);
        eventRegistry.bind(boundClassB == null? (boundClassB = ConcurrentUserLimit.loadClass(strings[2])) : boundClassB, this);
        eventRegistry.bind(boundClassC == null? (boundClassC = ConcurrentUserLimit.loadClass(strings[1])) : boundClassC, this);
    }

    protected synchronized void unbindEvents() {
        eventRegistry.unbind(boundClassA == null? (boundClassA = ConcurrentUserLimit.loadClass(strings[0])) : boundClassA, this);
        eventRegistry.unbind(boundClassB == null? (boundClassB = ConcurrentUserLimit.loadClass(strings[2])) : boundClassB, this);
        eventRegistry.unbind(boundClassC == null? (boundClassC = ConcurrentUserLimit.loadClass(strings[1])) : boundClassC, this);

        super.unbindEvents();
    }

    /**
     * A missing class comes back as a NoClassDefFoundError whose cause is the original exception,
     * and sneakyThrow lets that Throwable leave without a throws clause.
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

    /**
     * Filled once, at class initialisation, by passing each entry through toXorArray and then
     * xorDecode.
     */
    private static final String[] strings = new String[]{xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray("")), xorDecode(toXorArray(""))};

    // single-character strings get an extra xor on their only character
    private static final char[] toXorArray(String s) {
        char args[] = s.toCharArray();
        if (args.length == 1)
            args[0] = (char) (args[0] ^ 0x57);
        return args;
    }

    // xors each character with a repeating five-value key
    private static final String xorDecode(char[] args) {
        int length = (args.length);
        // The key repeats every five characters, so index 7 uses the key's third entry (7 % 5 =
        // 2).
        for (int i = 0; length > i; i++)
            args[i] = (char) (args[i] ^ (xorKey()[i % 5]));
        return new String(args).intern();
    }

    private static final int[] xorKey() {
        return new int[]{8, 46, 39, 39, 87};
    }

    /**
     * T is erased, so the cast never fails and any Throwable is rethrown as it is; the
     * RuntimeException return type lets callers write throw sneakyThrow(...) so that the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
