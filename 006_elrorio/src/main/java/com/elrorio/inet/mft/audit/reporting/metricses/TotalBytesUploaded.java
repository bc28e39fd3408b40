/*
 * Adds up incoming byte counts, taken from getBytesIn, for log events whose summary matches KEY
 * regardless of case. It keeps one running total in the inherited value field rather than per-key
 * entries. NAME and KEY are produced once at class load by prepare and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TotalBytesUploaded extends AbstractMetrics
{
    private static final String NAME = decode(prepare(""));
    public static final String KEY = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogEntry event) {
        String key = event.getSummary();
        long value = event.getBytesIn();
        // Example: events with byte counts 100, -1 and 50 under a matching summary give a total of
        // 150, since only -1 is skipped.
        if(KEY.equalsIgnoreCase(key) && (-1 != value)) {
            this.value += value;
        }
    }

    public Object clone() {
        // The clone carries over just the accumulated total.
        TotalBytesUploaded result = new TotalBytesUploaded();
        result.value = value;
        return result;
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // This XOR applies only when the input has one character.
        if(chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            // Position i uses mask i % 5, so index 5 repeats the index 0 mask of 123.
            switch(i % 5) {
                case 0: mask = 123; break;
                case 1: mask = 98; break;
                case 2: mask = 59; break;
                case 3: mask = 83; break;
                default: mask = 104; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
