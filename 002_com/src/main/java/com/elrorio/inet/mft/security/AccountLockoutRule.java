/*
 * Locks user accounts after repeated failed logins and re-enables them once a lockout period has
 * passed. Login events reach handle, which keeps one AttemptCounter per username in attemptsByUser
 * and disables the account through lockAccount as soon as that counter reports its limit exceeded.
 * Periodic time events run onCurrentTime, which rechecks the counters, drops counters whose window
 * has passed and asks expired PendingAccountUnlock entries in lockedAccounts to re-enable their
 * accounts. Both collections are touched only while holding the instance monitor, so login
 * handling and time handling never run at the same time.
 */
package com.elrorio.inet.mft.security;


import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.LifecycleListener;
import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.mft.datastore.AccountUpdate;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The account lockout rule is used to lock accounts for failed login attempts
 */
public final class AccountLockoutRule extends AbstractMftComponent implements UserLoginEvent.Handler, CurrentTimeHandler {

    /**
     * Allowed failures per window, given to every new AttemptCounter; the constructor rejects
     * negative values.
     */
    private final int maxAttempts;
    /**
     * Window length in milliseconds, given to each new AttemptCounter along with maxAttempts.
     */
    private final long windowMillis;
    /**
     * How long a locked account stays disabled; zero means no unlock is ever scheduled, because
     * trackLockedAccount adds nothing and releaseExpiredLocks returns at once.
     */
    private final long lockoutMillis;
    /**
     * Maps a username to its AttemptCounter; an entry lives from the first counted attempt until a
     * successful login, a lock or the end of its window.
     */
    private final Map attemptsByUser;
    /**
     * Holds a PendingAccountUnlock for each account this rule disabled while lockoutMillis was
     * positive.
     */
    private final Set lockedAccounts;

    /** Initializes a new {@link AccountLockoutRule} */
    public AccountLockoutRule(MftDomain domain, int maxAttempts, long windowMillis, long lockoutMillis) {
        super(domain);
        // Each limit is checked before it is stored, so a negative configuration fails
        // construction and leaves no half-built component bound to events.
        Assert.greaterOrEqual(maxAttempts, 0L, strings[3]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, strings[4]);
        this.windowMillis = windowMillis;
        Assert.greaterOrEqual(lockoutMillis, 0L, strings[2]);
        this.lockoutMillis = lockoutMillis;
        this.attemptsByUser = new HashMap();
        this.lockedAccounts = new HashSet();
        logger.log(Level.INFO, new StringBuffer().append(strings[5]).append(context).toString());
        // Binding comes last, so no event can reach handle or onCurrentTime before both
        // collections exist.
        bindEvents();
    }

    /** Returns the number of allowed attempts */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /** Returns the window size */
    public long getWindowMillis() {
        return windowMillis;
    }

    /** Returns the lockout duration */
    public long getLockoutMillis() {
        return lockoutMillis;
    }

    /** Processes the given {@code event} */
    public void handle(UserLoginEvent event) {
        // The username is read before taking the lock because the event is not shared state.
        String username = event.getUsername();
        synchronized (this) {
            // A successful login discards the user's failure history, so the next failure starts a
            // new count.
            if (event.isSuccess()) {
                attemptsByUser.remove(username);
                if (IPAccessRule.sequence == 0) {
                    return;
                }
            }
            AttemptCounter counter = (AttemptCounter) attemptsByUser.get(username);
            if (counter == null) {
                // A counter is created on first use with the current limits, so later changes to
                // this rule cannot reach counters that already exist.
                counter = new AttemptCounter(maxAttempts, windowMillis);
                attemptsByUser.put(username, counter);
            }
            // The limit is tested right after recording, so the account is locked on the attempt
            // that crosses the limit rather than on the next time tick.
            counter.recordAttempt();
            if (counter.isLimitExceeded()) {
                lockAccount(username);
            }
        }
    }

    /** Processes the given {@code event} */
    public void onCurrentTime(CurrentTimeEvent event) {
        synchronized (this) {
            // Locking runs first so that counters which exceeded their limit between ticks are
            // acted on before any release is considered.
            lockExceededUsers();
            releaseExpiredLocks();
        }
    }

    /** Unlocks accounts whose lockout period has expired */
    private void releaseExpiredLocks() {
        int sequence = IPAccessRule.sequence;
        // With no lockout period nothing was ever scheduled, so the scan is skipped.
        if (lockoutMillis == 0L) {
            return;
        }
        for (Iterator iterator = lockedAccounts.iterator(); iterator.hasNext(); ) {
            PendingAccountUnlock pendingUnlock = (PendingAccountUnlock) iterator.next();
            if (!pendingUnlock.isExpired()) {
                continue;
            }
            try {
                // The entry is removed only after enableAccount returns; if it throws, the entry
                // stays in the set and is tried again on the next time event.
                pendingUnlock.enableAccount(context);
                iterator.remove();
            } catch (Exception ex) {
                logger.log(Level.WARNING, strings[6], ex);
            }
            if (sequence != 0) {
                break;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Registers this component with the context for two event classes whose names come from
        // the strings table; each class is loaded once and cached in its static field.
        context.bind(loginEventClass == null ? (loginEventClass = loadClass(strings[0])) : loginEventClass, this);
        context.bind(logoutEventClass == null ? (logoutEventClass = loadClass(strings[1])) : logoutEventClass, this);
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void unbindEvents() {
        // Unbinds the same two classes, then calls super last, the reverse of bindEvents, which
        // calls super first.
        context.unbind(loginEventClass == null ? (loginEventClass = loadClass(strings[0])) : loginEventClass, this);
        context.unbind(logoutEventClass == null ? (logoutEventClass = loadClass(strings[1])) : logoutEventClass, this);
        super.unbindEvents();
    }

    /** Locks users that exceed the allowed attempts and drops expired counters */
    private void lockExceededUsers() {
        int sequence = IPAccessRule.sequence;
        for (Iterator iterator = attemptsByUser.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AttemptCounter counter = (AttemptCounter) entry.getValue();
            // An exceeded counter triggers a lock; lockAccount also removes this user's counter
            // from the map.
            if (counter.isLimitExceeded()) {
                lockAccount((String) entry.getKey());
                if (sequence == 0) {
                    continue;
                }
            }
            // Counters whose window has passed are dropped, so users who stop failing do not stay
            // in the map.
            if (counter.isWindowExpired()) {
                iterator.remove();
            }
            if (sequence != 0) {
                break;
            }
        }
    }

    /** Locks the account for the given {@code username} */
    private void lockAccount(String username) {
        // The counter is dropped before the lookup, so the user starts a fresh count even when no
        // account is found or the save fails.
        attemptsByUser.remove(username);
        AccountLookup accountLookup = new AccountLookup(context, username);
        Account account = accountLookup.find().getAccount();
        // An unknown username has no account to disable.
        if (account == null) {
            return;
        }
        // An account that is already disabled is neither saved nor tracked, so this rule never
        // re-enables an account it did not disable itself.
        if (!account.isEnabled()) {
            return;
        }
        boolean enabled = false;
        account.setEnabled(enabled);
        // Tracking and the AccountDisabledEvent come only after save returns; if save throws, the
        // failure is logged, no unlock is scheduled and no event is fired.
        try {
            AccountUpdate accountUpdate = new AccountUpdate(context, account);
            accountUpdate.save();
            trackLockedAccount(account);
            new AccountDisabledEvent(context, username).fire();
        } catch (Exception ex) {
            logger.log(Level.WARNING, new StringBuffer().append(strings[7]).append(context).toString());
        }
    }

    /** Tracks the given {@code account} */
    private void trackLockedAccount(Account account) {
        // A positive lockout schedules a timed unlock keyed by the account's login.
        if (lockoutMillis > 0L) {
            lockedAccounts.add(new PendingAccountUnlock(account.getLogin(), lockoutMillis, null));
        }
    }

    /** Resolves the given {@code className} */
    static Class loadClass(String className) {
        // Loads a class by name; a ClassNotFoundException is rethrown as a NoClassDefFoundError
        // that carries it as its cause, so a failure surfaces as an Error.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /* compiler-generated */
    static Class loginEventClass;
    /* compiler-generated */
    static Class logoutEventClass;

    /**
     * Log messages and event class names for this class, filled once by the static initializer.
     */
    private static final String[] strings;

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x5A);
        return chars;
    }

    /**
     * XORs each char with a five-entry key chosen by index modulo five, working in place on the
     * given array, and interns the result.
     */
    private static String decodeString(char[] chars) {
        char[] keys = {0x64, 0x65, 0x55, 0x2D, 0x5A};
        for (int i = 0, it = chars.length; i < it; ++i) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }
        return (new String(chars)).intern();
    }

    static {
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
