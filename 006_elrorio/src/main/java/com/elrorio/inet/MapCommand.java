/*
 * A command holding a count and a map of entries, built on AbstractCommand with a second
 * constructor argument of 0. Its parameter text lists the id, the count and every entry, using
 * separators from a five-entry static string table. getItems returns null and accept has an empty
 * body, so dispatching to any handler does nothing.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapCommand extends AbstractCommand {

    private final int count;

    private final Map entries;

    private static final String[] strings;

    static {
        String[] chars = {"", "", "", "", ""};
        strings = new String[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            strings[i] = decryptString(toXorChars(chars[i]));
        }
    }

    public MapCommand(Session session, int count, Map entries) {
        super(session, 0L);
        this.count = count;
        // The map is copied into a new HashMap, so later changes to the caller's map do not show
        // here, and entry order follows HashMap rather than the caller's map; a null map makes the
        // copy throw NullPointerException.
        this.entries = new HashMap(entries);
    }

    public int getCount() {
        return count;
    }

    public Map getEntries() {
        // Returns the internal copy itself, so a caller that changes it also changes what
        // getParametersString prints.
        return entries;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer params = new StringBuffer(strings[1]).append(id);
        params.append(strings[3]).append(count);
        params.append(strings[2]);
        int i = 0;
        for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext(); ) {
            // The separator goes before every entry except the first: three entries get it twice,
            // and an empty map never gets it.
            if ((i++ > 0)) {
                params.append(strings[4]);
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys and values are appended through their string forms; a null key or value appends
            // "null".
            params.append(entry.getKey()).append("").append(entry.getValue());
        }
        params.append("");
        return params.toString();
    }

    /**
     * Callers of getItems must handle a null result rather than an empty list.
     */
    protected List getItems() {
        return null;
    }

    protected void accept(EventHandler handler) {
    }

    /**
     * Only a one-character input has its char XORed, with 10; any other length is returned as a
     * copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 10;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its index modulo 5; the interned
     * result is stored in the table.
     */
    private static final String decryptString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 122;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 76;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 13;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 54;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 10;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
