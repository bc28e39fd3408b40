/*
 * Counts the log entries whose summary matches KEY, ignoring case, by adding one to the inherited
 * value for each match. No byte count is read, so every matching entry adds exactly one. The
 * constants come from toChars and unmask at class load, and clone copies the running count into a
 * fresh instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TotalExternalDownloads extends AbstractMetrics {

    private static final String NAME = unmask(toChars(""));
    public static final String KEY = unmask(toChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogEntry entry) {
        String key = entry.getSummary();
        // Each matching entry adds exactly one, whatever its size, so three matching entries give
        // 3.
        if (KEY.equalsIgnoreCase(key)) {
            value++;
        }
    }

    /**
     * The new instance starts at its default state and then receives value, which keeps the two
     * counts independent afterwards.
     */
    public Object clone() {
        TotalExternalDownloads metrics = new TotalExternalDownloads();
        metrics.value = value;
        return metrics;
    }

    /**
     * A literal of length one is XORed once more in place; other lengths return the characters
     * untouched.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // Unmasks an embedded string constant.
    private static String unmask(char[] chars) {
        // Index modulo 5 selects the mask, so a ten-character input uses each of the five masks
        // twice; the result is interned before it is returned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
