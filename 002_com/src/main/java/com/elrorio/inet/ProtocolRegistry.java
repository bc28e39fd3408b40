/*
 * Indexes protocol entries by integer id. The parser, info and updater lookups each go through
 * find. An unknown id fails an assertion rather than returning null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * @exclude
 */
public final class ProtocolRegistry {
    private Map entries;
    private final static String strings = xorDecode(toXorChars(""));


    /**
     * If two entries share an id, the later one replaces the earlier.
     */
    public ProtocolRegistry(ProtocolEntry[] argEntries) {
        this.entries = new HashMap();

        for (int i = 0; i < argEntries.length; i++) {
            ProtocolEntry entry = argEntries[i];
            this.entries.put(new Integer(entry.getId()), entry);
        }
    }

    /**
     * Array order follows the HashMap's iteration, not the order passed to the constructor.
     * Entries replaced because of a duplicate id do not appear.
     */
    public ProtocolEntry[] getAll() {
        Collection values = this.entries.values();
        return (ProtocolEntry[]) values.toArray(new ProtocolEntry[values.size()]);
    }

    public ProtocolParser getParserFor(int id) {
        return find(id).getParser();
    }

    public ProtocolInfo getInfoFor(int id) {
        return find(id).getInfo();
    }

    public ProtocolUpdater getUpdaterFor(int id) {
        return find(id).getUpdater();
    }

    /**
     * Any id that was not registered fails Assert.isTrue with the stored message.
     */
    private ProtocolEntry find(int id) {
        ProtocolEntry entry = (ProtocolEntry) this.entries.get(new Integer(id));
        Assert.isTrue(entry != null, strings);
        return entry;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("A]L\u001F`".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
