/*
 * Counts failed logins per username in a map of RateLimitWindow objects and disables the matching
 * account once a window reports its limit exceeded. Login events go through handle, which forgets
 * a user's failures on success and otherwise records an attempt. Time events go through
 * onCurrentTime, which rescans the entries, disables over-limit users and drops expired windows.
 * Disabling reads the account with an AccountGetRequest, stores it with an AccountPutRequest and
 * then fires an AccountDisabledEvent. The map is read and changed only while the monitor's own
 * lock is held.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.AccountPutRequest;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventNotHandledException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class records failed logins attempts by user. If maxAttempts number of attempts is reached,
 * the account will be disabled and an AccountDisabledEvent is fired.
 */
public final class LoginFailureMonitor extends AbstractMftComponent implements UserLoginEvent.Handler, CurrentTimeHandler {

    private final int maxAttempts;
    private final long lockoutMillis;
    /**
     * Maps a username to its RateLimitWindow. An entry is created on a user's first counted
     * failure and removed on success, on disabling or when it expires.
     */
    private final Map failedLogins;

    /**
     * Creates a new instance of the class.
     *
     * @param domain the component's domain.
     */
    public LoginFailureMonitor(MftDomain domain, int maxAttempts, long lockoutMillis) {
        super(domain);
        // Each check rejects only negative values, so 0 is accepted; both checks use the same
        // message.
        Assert.greaterOrEqual(maxAttempts, 0L, encryptedStrings[0]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(lockoutMillis, 0L, encryptedStrings[0]);
        this.lockoutMillis = lockoutMillis;
        failedLogins = new HashMap();
        logger.log(Level.INFO, encryptedStrings[1] + context);
        bindEvents();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getLockoutMillis() {
        return lockoutMillis;
    }

    /**
     * Records failed login attempts.
     *
     * @param event the UserLoginEvent event.
     */
    public void handle(UserLoginEvent event) {
        String username = event.getUsername();
        synchronized (this) {
            if (event.isSuccess()) {
                // A success discards all earlier failures, so the next failed login starts a new
                // window.
                failedLogins.remove(username);
                if (IPAccessRule.counter == 0) {
                    return;
                }
            }
            RateLimitWindow rateLimitWindow = (RateLimitWindow) failedLogins.get(username);
            if (rateLimitWindow == null) {
                // Created on the user's first failure, with the monitor's maxAttempts and
                // lockoutMillis.
                rateLimitWindow = new RateLimitWindow(maxAttempts, lockoutMillis);
                failedLogins.put(username, rateLimitWindow);
            }
            rateLimitWindow.recordAttempt();
            if (rateLimitWindow.isLimitExceeded()) {
                // disableAccount removes this entry itself, so a later failure for the same user
                // begins a fresh window.
                disableAccount(username);
            }
        }
    }

    /**
     * Handles current time events by disabling the accounts whose failed attempts exceed the limit
     * and removing expired entries from the monitor.
     *
     * @param event the current time event.
     */
    public void onCurrentTime(CurrentTimeEvent event) {
        int counter = IPAccessRule.counter;
        synchronized (this) {
            for (Iterator iterator = failedLogins.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                RateLimitWindow rateLimitWindow = (RateLimitWindow) entry.getValue();
                // Each time tick also checks every window, so over-limit users are disabled here
                // as well as in handle.
                if (rateLimitWindow.isLimitExceeded()) {
                    disableAccount((String) entry.getKey());
                    if (counter == 0) {
                        continue;
                    }
                }
                // Expired windows are removed through the iterator while the loop runs.
                if (rateLimitWindow.isExpired()) {
                    iterator.remove();
                }
                if (counter != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Registers the monitor for user login and current time events.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        // Each event class is loaded on first use and cached in a static field that bindEvents and
        // unbindEvents share.
        context.bind(loginEventClass == null ? (loginEventClass = loadClass(encryptedStrings[3])) : loginEventClass, this);
        context.bind(timeEventClass == null ? (timeEventClass = loadClass(encryptedStrings[2])) : timeEventClass, this);
    }

    /**
     * Removes the monitor's user login and current time event listeners.
     */
    protected synchronized void unbindEvents() {
        context.unbind(loginEventClass == null ? (loginEventClass = loadClass(encryptedStrings[3])) : loginEventClass, this);
        context.unbind(timeEventClass == null ? (timeEventClass = loadClass(encryptedStrings[2])) : timeEventClass, this);
        super.unbindEvents();
    }

    /**
     * The entry is removed first in every case. The method returns early when no account is found
     * or it is already disabled, so neither a put request nor an event is sent for it.
     */
    private void disableAccount(String username) {
        failedLogins.remove(username);

        Account account = new AccountGetRequest(context, username).fire().getAccount();
        if (account == null || !account.isEnabled()) {
            return;
        }

        account.setEnabled(false);
        // The event is fired only after execute returns; if no handler takes the put request, the
        // exception is dropped and no AccountDisabledEvent is fired.
        try {
            new AccountPutRequest(context, account).execute();
            new AccountDisabledEvent(context, username).fire();
        } catch (EventNotHandledException ignore) {
            // nothing to do
        }
    }

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError with the original as cause, and
     * rethrows any Throwable unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    /**
     * A one-character input is XORed with 81 here, and decodeString then XORs index 0 with 121.
     */
    private static char[] xorChars(String input) {
        char[] result = input.toCharArray();

        if (result.length == 1) {
            result[0] ^= 81;
        }

        return result;
    }

    /**
     * Works in place on the given array, XORing each char with a key chosen by its index modulo 5.
     * For example, index 7 gives 7 % 5 = 2, so key 46. The length assigned to xorVal in the loop
     * test is always replaced by the switch.
     */
    private static String decodeString(char[] data) {
        char[] buffer = data;

        for (int i = 0, xorVal; (xorVal = buffer.length) > i; i++) {
            char c = buffer[i];

            switch (i % 5) {
                case 0:
                    xorVal = 121;
                    break;

                case 1:
                    xorVal = 19;
                    break;

                case 2:
                    xorVal = 46;
                    break;

                case 3:
                    xorVal = 111;
                    break;

                default:
                    xorVal = 81;
                    break;
            }

            buffer[i] = (char) (c ^ xorVal);
        }

        return new String(buffer).intern();
    }

    /**
     * The unchecked cast lets any Throwable leave without a throws clause. The return type exists
     * only so callers can write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    static Class loginEventClass, timeEventClass;

    /**
     * Built once at class initialization. Entries 0 and 1 feed the constructor's messages, and
     * entries 2 and 3 name the event classes to bind.
     */
    private static final String[] encryptedStrings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };
}
