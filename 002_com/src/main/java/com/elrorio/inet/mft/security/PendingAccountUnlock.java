/*
 * Holds one login that is waiting to be re-enabled, with a deadline fixed at construction as the
 * current time plus a delay. isExpired reports when that deadline has passed. enableAccount then
 * loads the account, sets it enabled and stores it through the given event context.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.datastore.AccountLookup;
import com.elrorio.inet.mft.datastore.AccountUpdater;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

class PendingAccountUnlock {

    private final String login;
    private final long expiryTime;

    private PendingAccountUnlock(String login, long delay) {
        this.login = login;
        // The delay is measured from construction, so the deadline does not move afterwards.
        expiryTime = System.currentTimeMillis() + delay;
    }

    public boolean isExpired() {
        // This returns true once the current time reaches the deadline, and from the first instant
        // if the delay is zero or negative.
        return expiryTime <= System.currentTimeMillis();
    }

    /**
     * Lookup or update failures propagate to the caller unchanged.
     */
    public void enableAccount(EventContext context) throws Exception {
        AccountLookup lookup = new AccountLookup(context, login);
        Account account = lookup.execute().getAccount();
        account.setEnabled(true);
        AccountUpdater store = new AccountUpdater(context, account);
        store.execute();
    }

    /**
     * Equality and hashCode use only the login, so two entries for one login are equal whatever
     * their deadlines are.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PendingAccountUnlock that = (PendingAccountUnlock) o;

        if (!login.equals(that.login)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return login.hashCode();
    }

    public String toString() {
        return strings[0] + login + '\'' + strings[1] + expiryTime + "";
    }

    /**
     * A one-character input is xored with 118 before decodeString sees it.
     */
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 118);
        }
        return chars;
    }

    // xors each char with a key that repeats every five positions
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 70;
                    break;
                case 1:
                    chars[i] ^= 102;
                    break;
                case 2:
                    chars[i] ^= 98;
                    break;
                case 3:
                    chars[i] ^= 106;
                    break;
                default:
                    chars[i] ^= 118;
            }
        }

        return new String(chars).intern();
    }

    /**
     * Decoded at class initialization and used by toString.
     */
    private static final String[] strings = new String[2];

    static {
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
    }

}
