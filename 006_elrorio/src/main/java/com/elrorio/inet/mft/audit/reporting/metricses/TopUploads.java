/*
 * Counts uploads per file name: every log event whose summary matches KEY, ignoring case, and
 * which has a target increments the inherited entry for that target. getFilenames and getFileCount
 * read the keys and counts back through the inherited lookups. NAME and KEY are computed at class
 * load by prepare followed by decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TopUploads extends AbstractComplexMetrics
{
    private static final String NAME = decode(prepare(""));
    public static final String KEY = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public String[] getFilenames() {
        return getKeys();
    }

    public long getFileCount(String filename) {
        return getValue(filename);
    }

    public void update(Report report, LogEntry event) {
        String key = event.getSummary();
        String filename = event.getTarget();
        // A null summary makes equalsIgnoreCase return false; a null target is also skipped,
        // keeping null out of the keys.
        if(KEY.equalsIgnoreCase(key) && filename != null) {
            getEntry(filename).increment();
        }
    }

    public Object clone() {
        // The copy is a new TopUploads filled through putAll.
        TopUploads result = new TopUploads();
        result.metricses.putAll(metricses);
        return result;
    }
    public String toString() {
        return getName();
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Runs only for a one-character input, before decode's position 0 mask.
        if(chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            switch(i % 5) {
                case 0: mask = 33; break;
                case 1: mask = 37; break;
                case 2: mask = 107; break;
                case 3: mask = 11; break;
                default: mask = 100; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern returns the canonical pooled String.
        return new String(chars).intern();
    }
}
