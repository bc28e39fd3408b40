/*
 * Keeps a table of named counters, stored by name in a synchronized HashMap, for metrics that
 * count occurrences per key. Subclasses fetch or create a counter through getEntry while
 * processing records, read one count back through getValue, and list all keys ranked by count
 * through getKeys. getEntries and setEntries expose or replace the whole table as an array, and
 * reset empties it.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;


import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractComplexMetrics
    implements Metrics
{
    public static boolean breakFlag = false;

    /**
     * One stateless comparator instance is shared by every sort in getKeys.
     */
    private static final Comparator DESC_COMPARATOR = new AbstractComplexMetrics.DescendingComparator();
    /**
     * Prefix for the assertion message in getValue; the missing key is appended to it.
     */
    private static final String missingKeyMessage = decodeString(toXorChars(""));

    /**
     * Maps each counter's name to its NamedEntry; the map is wrapped at construction, so single
     * get and put calls are synchronized on it.
     */
    protected Map metricses;
    
    protected AbstractComplexMetrics()
    {
        this.metricses = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Returns a new array of the current counters in HashMap iteration order, not ranked; an empty
     * table gives a zero-length array.
     */
    public NamedEntry[] getEntries()
    {
        Collection collection = this.metricses.values();
        return (NamedEntry[])(NamedEntry[])collection.toArray(new NamedEntry[collection.size()]);
    }

    public void setEntries(NamedEntry[] entries)
    {
        int flag = AbstractMetrics.breakFlag;

        // Clearing first means only the given entries remain; if two entries share a name, the
        // later one replaces the earlier. A null array throws only after the clear, leaving the
        // table empty.
        this.metricses.clear();
        for(int i = 0; i < entries.length; ++i)
        {
            this.metricses.put(entries[i].getName(), entries[i]);

            if (flag != 0)
            {
                break;
            }
        }
    }

    public void reset()
    {
        this.metricses.clear();
    }

    /**
     * Copies the entries into a list and sorts them by count, highest first, then takes their
     * keys. Example: counts a=3, b=7, c=3 give b, then a and c in whatever order the HashMap
     * yielded them, since ties keep their input order.
     */
    protected String[] getKeys()
    {
        int flag = AbstractMetrics.breakFlag;

        List elements = new ArrayList(this.metricses.entrySet());
        Collections.sort(elements, DESC_COMPARATOR);

        String[] retValue = new String[elements.size()];
        for(int i = 0; i < elements.size(); ++i)
        {
            retValue[i] = (String)((Map.Entry)elements.get(i)).getKey();

            if (flag != 0)
            {
                break;
            }
        }

        return retValue;
    }

    protected long getValue(String key)
    {
        // Unlike getEntry, an absent key fails the assertion instead of yielding zero, so callers
        // must ask only for keys taken from getKeys.
        Assert.isTrue(this.metricses.containsKey(key), missingKeyMessage + key);
        return ((NamedEntry)this.metricses.get(key)).getValue();
    }

    /**
     * Get-or-create: an unknown key gets a new counter at zero, stored in the map, so the caller
     * can increment it at once. The lookup and the put are separate map calls.
     */
    protected NamedEntry getEntry(String key)
    {
        NamedEntry retValue = (NamedEntry)this.metricses.get(key);
        if (retValue == null)
        {
            retValue = new NamedEntry(key, 0L);
            this.metricses.put(key, retValue);
        }
        
        return retValue;
    }

    public abstract Object clone();

    // Applies the single-character XOR used for very short encoded strings.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Decodes an encoded string with a repeating five-value XOR key.
    private static String decodeString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Orders map entries of NamedEntry values by count, highest first. */
    private static final class DescendingComparator implements Comparator {
        public int compare(Object first, Object second) {
            long a = ((NamedEntry) ((Map.Entry) first).getValue()).getValue();
            long b = ((NamedEntry) ((Map.Entry) second).getValue()).getValue();
            // Explicit comparisons keep the long values out of a subtraction that could overflow
            // an int result. Example: counts 5 and 9 return 1, so 9 sorts first.
            return a < b ? 1 : a > b ? -1 : 0;
        }
    }
}
