/*
 * Sums the outgoing byte counts of log events whose summary matches KEY, ignoring case, into the
 * single inherited value field. Unlike the per-key metrics, it keeps one running total. KEY and
 * NAME are built at class load by prepare and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TotalBytesDownloaded extends AbstractMetrics
{
    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogEntry event) {
        String key = event.getSummary();
        long value = event.getBytesOut();
        // A null summary fails equalsIgnoreCase; a byte count of exactly -1 is skipped, while any
        // other value, negative or not, is added.
        if(KEY.equalsIgnoreCase(key) && (-1 != value)) {
            // The total is a long, so overflow wraps silently.
            this.value += value;
        }
    }

    public Object clone() {
        // Only the running total is copied into the new instance.
        TotalBytesDownloaded result = new TotalBytesDownloaded();
        result.value = value;
        return result;
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input takes this XOR before decode's masks.
        if(chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            switch(i % 5) {
                case 0: mask = 44; break;
                case 1: mask = 108; break;
                case 2: mask = 14; break;
                case 3: mask = 127; break;
                default: mask = 79; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning shares one instance per distinct decoded text.
        return new String(chars).intern();
    }
}
