/*
 * Counts sessions per user name: each log event whose summary matches KEY, ignoring case,
 * increments the inherited entry for the event's user name. getUsernames and getSessionCount
 * return those keys and counts through the inherited lookups. KEY and NAME are built once at class
 * load by prepare and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TopUsers extends AbstractComplexMetrics
{
    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public String[] getUsernames() {
        return getKeys();
    }

    public long getSessionCount(String username) {
        return getValue(username);
    }

    public void update(Report report, LogEntry event) {
        String key = event.getSummary();
        String username = event.getUsername();
        // Events with a null or non-matching summary, or without a user name, are not counted.
        if(KEY.equalsIgnoreCase(key) && username != null) {
            getEntry(username).increment();
        }
    }

    public Object clone() {
        // Copies every entry into a fresh TopUsers through putAll.
        TopUsers result = new TopUsers();
        result.metricses.putAll(metricses);
        return result;
    }
    public String toString() {
        return getName();
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here and once more by decode at position 0.
        if(chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            // Masks cycle with period five, so index 8 takes the index 3 mask of 9.
            switch(i % 5) {
                case 0: mask = 112; break;
                case 1: mask = 16; break;
                case 2: mask = 118; break;
                case 3: mask = 9; break;
                default: mask = 57; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
