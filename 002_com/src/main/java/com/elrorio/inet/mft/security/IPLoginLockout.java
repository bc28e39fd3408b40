/*
 * Blocks client IP addresses after repeated failed logins and lifts each block after a lockout
 * period. handle passes the event's client IP through InetTools.getIP and counts attempts per IP
 * in attemptsByIp. Once a counter exceeds its limit, blockIp dispatches a BlockAddressRequest, the
 * request type IPAccessList.blockAddress accepts, and may schedule an ExpiringKey in
 * pendingUnblocks. Periodic time events run onCurrentTime, which rechecks counters, drops counters
 * whose window has passed and dispatches expired keys. Both collections are guarded by the
 * instance monitor.
 */
package com.elrorio.inet.mft.security;


import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.LifecycleListener;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class IPLoginLockout extends AbstractMftComponent implements UserLoginEvent.Handler, CurrentTimeHandler {

    /**
     * Allowed failures per window, given to every new AttemptCounter; negative values are
     * rejected.
     */
    private final int maxAttempts;

    /**
     * Window length in milliseconds for each AttemptCounter.
     */
    private final long windowMillis;

    /**
     * Block duration; zero means blocks are never scheduled for lifting.
     */
    private final long lockoutMillis;

    /**
     * Maps an IP, as returned by InetTools.getIP, to its AttemptCounter.
     */
    private final Map attemptsByIp;

    /**
     * ExpiringKey entries, one per block that has a positive lockout period.
     */
    private final Set pendingUnblocks;

    public IPLoginLockout(EventContext context, int maxAttempts, long windowMillis, long lockoutMillis) {
        super(context);
        // Limits are checked before they are stored, so a bad configuration fails before any event
        // is bound.
        Assert.greaterOrEqual(maxAttempts, 0L, strings[5]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, strings[4]);
        this.windowMillis = windowMillis;
        Assert.greaterOrEqual(lockoutMillis, 0L, strings[3]);
        this.lockoutMillis = lockoutMillis;
        this.attemptsByIp = new HashMap();
        this.pendingUnblocks = new HashSet();
        logger.log(Level.INFO, new StringBuffer().append(strings[6]).append(this.context).toString());
        bindEvents();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getWindowMillis() {
        return windowMillis;
    }

    public long getLockoutMillis() {
        return lockoutMillis;
    }

    public void handle(UserLoginEvent event) {
        // The IP is read before locking because the event is not shared state.
        String ip = InetTools.getIP(event.getClientIP());
        synchronized (this) {
            // A successful login from this IP clears its failure history.
            if (event.isSuccess()) {
                attemptsByIp.remove(ip);
                if (IPAccessRule.sequence == 0) {
                    return;
                }
            }
            AttemptCounter counter = (AttemptCounter) attemptsByIp.get(ip);
            if (counter == null) {
                // Counters are created on the first counted attempt from an IP.
                counter = new AttemptCounter(maxAttempts, windowMillis);
                attemptsByIp.put(ip, counter);
            }
            // Testing right after recording blocks the IP on the attempt that crosses the limit.
            counter.recordAttempt();
            if (counter.isLimitExceeded()) {
                blockIp(ip);
            }
        }
    }

    public void onCurrentTime(CurrentTimeEvent event) {
        synchronized (this) {
            // Blocking runs before releasing, so limits exceeded between ticks are acted on first.
            blockExceededIps();
            releaseExpiredBlocks();
        }
    }

    private void blockExceededIps() {
        int sequence = IPAccessRule.sequence;
        for (Iterator iterator = attemptsByIp.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AttemptCounter counter = (AttemptCounter) entry.getValue();
            // An exceeded counter triggers a block; blockIp also removes this IP's counter from
            // the map.
            if (counter.isLimitExceeded()) {
                blockIp((String) entry.getKey());
                if (sequence == 0) {
                    continue;
                }
            }
            // Counters whose window has passed are removed, so idle IPs do not stay in the map.
            if (counter.isWindowExpired()) {
                iterator.remove();
            }
            if (sequence != 0) {
                break;
            }
        }
    }

    // Lifts blocks whose lockout period has expired
    private void releaseExpiredBlocks() {
        int sequence = IPAccessRule.sequence;
        // Without a lockout period nothing was scheduled, so the scan is skipped.
        if (lockoutMillis == 0L) {
            return;
        }
        for (Iterator iterator = pendingUnblocks.iterator(); iterator.hasNext(); ) {
            ExpiringKey pendingUnblock = (ExpiringKey) iterator.next();
            if (!pendingUnblock.isExpired()) {
                continue;
            }
            try {
                // The key is removed only after dispatch returns; if dispatch throws, the failure
                // is logged and the key is retried on the next tick.
                pendingUnblock.dispatch(context);
                iterator.remove();
            } catch (Exception ex) {
                logger.log(Level.WARNING, strings[7], ex);
            }
            if (sequence != 0) {
                break;
            }
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Registers two event classes named in the strings table; each class is loaded once and
        // cached in its static field.
        context.bind(loginEventClass == null ?
                (loginEventClass = loadClass(strings[1])) : loginEventClass, this);
        context.bind(logoutEventClass == null ?
                (logoutEventClass = loadClass(strings[0])) : logoutEventClass, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Unbinds the same two classes, then calls super last, the reverse of bindEvents.
        context.unbind(loginEventClass == null ?
                (loginEventClass = loadClass(strings[1])) : loginEventClass, this);
        context.unbind(logoutEventClass == null ?
                (logoutEventClass = loadClass(strings[0])) : logoutEventClass, this);
        super.unbindEvents();
    }

    private void blockIp(String ip) {
        // The counter is dropped first, so the IP starts a fresh count even if the block request
        // fails.
        attemptsByIp.remove(ip);
        try {
            // If dispatch throws a HandleException, no unblock is scheduled and no IPBlockedEvent
            // fires; only a warning is logged.
            new BlockAddressRequest(context, ip, blockReason).dispatch();
            scheduleUnblock(ip);
            new IPBlockedEvent(context, ip).fire();
        } catch (HandleException ex) {
            logger.log(Level.WARNING, strings[2], ex);
        }
    }

    private void scheduleUnblock(String ip) {
        // A positive lockout schedules an ExpiringKey that lifts the block once it expires.
        if (lockoutMillis > 0L) {
            pendingUnblocks.add(new ExpiringKey(ip, lockoutMillis, null));
        }
    }

    /**
     * A missing class is rethrown as a NoClassDefFoundError that carries the
     * ClassNotFoundException as its cause.
     */
    static Class loadClass(String value) {
        try {
            return Class.forName(value);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /* compiler-generated */
    static Class loginEventClass;
    /* compiler-generated */
    static Class logoutEventClass;

    /**
     * Log text and event class names, filled once by the static initializer.
     */
    private static final String[] strings;

    /**
     * Reason text attached to every BlockAddressRequest this class sends.
     */
    private static final String blockReason;

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x04);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key chosen by index modulo five and interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        char[] keys = {0x3D, 0x23, 0x6E, 0x62, 0x04};
        for (int i = 0, it = chars.length; i < it; ++i) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }
        return (new String(chars)).intern();
    }

    static {
        blockReason = decodeString(
                toXorChars(""));
        strings = new String[8];
        strings[0] = decodeString(
                toXorChars(""));
        strings[1] = decodeString(
                toXorChars(""));
        strings[2] = decodeString(
                toXorChars(""));
        strings[3] = decodeString(
                toXorChars(""));
        strings[4] = decodeString(
                toXorChars(""));
        strings[5] = decodeString(
                toXorChars(""));
        strings[6] = decodeString(
                toXorChars(""));
        strings[7] = decodeString(
                toXorChars(""));
        }
}
