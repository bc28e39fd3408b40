/*
 * Supplies the XML persistence layer with the class it handles and a delegate that rebuilds
 * instances through a constructor. Six names are built once in the static initializer. The first
 * names the supported class, and the other five, taken in a reordered sequence, name the
 * properties the delegate reads.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 * Provides serialization of an account to XML format.
 *
 */

public final class AccountDelegateEntry implements DelegateEntry {

    /**
     * Resolves the class on the first call and caches it in a static field of Account, so later
     * calls skip the lookup.
     */
    public Class getSupportedClass() {
        return Account.accountClass == null
                ? (Account.accountClass = Account.class$(names[0]))
                : Account.accountClass;
    }

    public PersistenceDelegate getDelegate() {
        // DefaultPersistenceDelegate passes property values to the constructor in this array's
        // order, so the order must match the constructor's parameters.
        return new DefaultPersistenceDelegate(new String[]{names[3], names[2], names[1], names[5], names[4]});
    }

    private static final String[] names;

    static {
        names = new String[]{decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};
    }

    /**
     * Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // Each position i uses the key chosen by i % 5; for example, index 6 takes the case 1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
