/*
 * Counts, per file name, the log events whose summary matches KEY (case ignored), for a report of
 * attachments received. update adds matching events to inherited per-key entries, and getFilenames
 * and getFileCount read them back through the inherited lookups. Both constants are built once at
 * class load by passing a literal through prepare and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TopAttachmentsReceived extends AbstractComplexMetrics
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
        // equalsIgnoreCase returns false for a null summary, so no separate null check is needed;
        // events without a target are skipped because there is no key to count under.
        if(KEY.equalsIgnoreCase(key) && filename != null) {
            getEntry(filename).increment();
        }
    }

    public Object clone() {
        // Copies the map contents into a fresh instance instead of calling super.clone.
        TopAttachmentsReceived result = new TopAttachmentsReceived();
        result.metricses.putAll(metricses);
        return result;
    }
    public String toString() {
        return getName();
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR, and decode then applies its position 0
        // mask on top.
        if(chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles every five characters, so position 5 reuses the position 0 mask.
            switch(i % 5) {
                case 0: mask = 107; break;
                case 1: mask = 8; break;
                case 2: mask = 93; break;
                case 3: mask = 5; break;
                default: mask = 123; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
