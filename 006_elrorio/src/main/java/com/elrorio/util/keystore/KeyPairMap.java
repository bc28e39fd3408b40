package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class <code>KeyPairMap</code> models a collection of <code>KeyPairRecord</code> elements
 * that are referenced by alias names.
 */
public class KeyPairMap {
    private final Map entries = new HashMap();

    private static final String[] messages = new String[]{
            decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    /**
     * Creates an empty <code>KeyPairMap</code>.
     */
    public KeyPairMap() {
    }

    /**
     * Returns an array of all the aliases currently registered
     * in this <code>KeyPairMap</code>.
     *
     * @return array of aliases
     */
    public synchronized String[] getAliases() {
        Collection aliases = entries.keySet();
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Returns an array of all the aliases whose private key matches the given
     * algorithm. The match is case insensitive.
     *
     * @param algorithm the desired algorithm
     * @return array of aliases
     */
    public synchronized String[] getAliases(String algorithm) {
        int guard = KeyPairRecord.loopGuard;
        List result = new ArrayList();
        for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            KeyPairRecord record = (KeyPairRecord) entry.getValue();
            if (record.getPrivate().getAlgorithm().equalsIgnoreCase(algorithm)) {
                result.add(entry.getKey());
            }
            if (guard != 0) {
                break;
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Checks to determine whether or not the given alias is present
     * in this <code>KeyPairMap</code>.
     *
     * @param alias the candidate alias
     * @return true if alias is present; false otherwise
     */
    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    /**
     * Returns the <code>KeyPairRecord</code> associated with the given
     * alias.
     *
     * @param alias name of record desired
     * @return the desired <code>KeyPairRecord</code>
     */
    public synchronized KeyPairRecord get(String alias) {
        Assert.isTrue(contains(alias), messages[0]);
        KeyPairRecord result = (KeyPairRecord) entries.get(alias);
        return result;
    }

    /**
     * Sets the given alias to reference the given <code>KeyPairRecord</code>.
     *
     * @param alias  name of new record
     * @param record contents of record
     */
    public synchronized void set(String alias, KeyPairRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        Assert.isFalse(contains(alias), messages[1] + alias);
        entries.put(alias, record);
    }

    /**
     * Removes the record with the given alias (if it is present).
     *
     * @param alias name of record to be removed
     */
    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    /**
     * Removes all of the records from this <code>KeyPairMap</code>.
     */
    public synchronized void clear() {
        entries.clear();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 99);
        }
        return chars;
    }

    private static String decodeString(char[] dataChars) {
        char[] keyChars = new char[5];
        keyChars[0] = (char) 46;
        keyChars[1] = (char) 123;
        keyChars[2] = (char) 126;
        keyChars[3] = (char) 9;
        keyChars[4] = (char) 99;
        for (int i = 0, l = dataChars.length; i < l; ++i)
            dataChars[i] = (char) (dataChars[i] ^ keyChars[i % keyChars.length]);
        return new String(dataChars).intern();
    }
}
