/*
 * Counts download events by adding one to the inherited value field for each log event whose
 * summary matches KEY, ignoring case. Unlike TopDownloads, it keeps one total and does not look at
 * the target. KEY and NAME are built once at class load through prepare and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TotalDownloads extends AbstractMetrics
{
    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogEntry event) {
        String key = event.getSummary();
        // A null summary fails equalsIgnoreCase, so it is never counted.
        if(KEY.equalsIgnoreCase(key)) {
            value += 1L;
        }
    }

    public Object clone() {
        // Only the current count is carried into the new instance.
        TotalDownloads result = new TotalDownloads();
        result.value = value;
        return result;
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed here, before decode's position 0 mask.
        if(chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            // Five masks repeat by position, so index 7 uses the index 2 mask of 91.
            switch(i % 5) {
                case 0: mask = 14; break;
                case 1: mask = 53; break;
                case 2: mask = 91; break;
                case 3: mask = 57; break;
                default: mask = 17; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
