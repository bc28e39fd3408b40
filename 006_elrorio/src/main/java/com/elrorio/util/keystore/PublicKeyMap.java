/*
 * Holds public key records by alias in a HashMap, with every access synchronized on the instance.
 * set refuses to overwrite an existing alias, and get refuses an absent one. So callers must
 * remove an alias before replacing it, and check contains before reading.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PublicKeyMap {

    private final Map entries;

    /**
     * Constructor
     */
    public PublicKeyMap() {
        entries = new HashMap();
    }

    /**
     * Returns a snapshot array in HashMap iteration order, which is unspecified. Later changes to
     * the map do not alter an array already returned.
     */
    public synchronized String[] getAliases() {
        Collection aliases = entries.keySet();

        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized PublicKeyRecord get(String alias) {
        // Calls contains while already holding this lock, which works because Java monitors are
        // reentrant.
        Assert.isTrue(contains(alias), messages[0]);

        return (PublicKeyRecord) entries.get(alias);
    }

    public synchronized void set(String alias, PublicKeyRecord publicKey) {
        Assert.notNull(alias);
        Assert.notNull(publicKey);
        // Duplicate aliases are rejected, as are a null alias and a null record.
        Assert.isFalse(contains(alias), messages[1]);

        entries.put(alias, publicKey);
    }

    public synchronized void remove(String alias) {
        // Removing an alias that is absent leaves the map unchanged.
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }

    //// Constants ////
    private static final String[] messages = {unmaskString(maskString("")),
            unmaskString(maskString("")),};

    // Splits a protected constant into characters, pre-masking single-character values.
    private static char[] maskString(String maskedString) {
        char[] characters = maskedString.toCharArray();

        if (characters.length == 1) {
            // A one-character constant is XORed with 84 here and again with the index-0 mask 8
            // below.
            characters[0] = (char) (characters[0] ^ 84);
        }

        return characters;
    }

    // Restores a protected constant by XOR-ing each character with a position-dependent value.
    private static String unmaskString(char[] characters) {
        char mask;
        for (int i = 0, j = characters.length; i < j; i++) {
            // For example, index 4 uses the default mask 84, and index 5 wraps to 5 % 5 = 0 and
            // uses mask 8.
            switch (i % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 84;
                    break;
            }

            characters[i] = (char) (characters[i] ^ mask);
        }

        return new String(characters).intern();
    }

}
