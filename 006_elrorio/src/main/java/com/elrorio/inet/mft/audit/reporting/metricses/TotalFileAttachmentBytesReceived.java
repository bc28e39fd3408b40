/*
 * Sums the outbound byte counts of log entries whose summary matches KEY, ignoring case, into the
 * inherited value. The report calls update once per entry, and clone produces a separate instance
 * holding the current sum. The string constants are built once at class load by chaining toChars
 * and unmask.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TotalFileAttachmentBytesReceived extends AbstractMetrics {

    private static final String NAME = unmask(toChars(""));
    public static final String KEY = unmask(toChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogEntry entry) {
        String key = entry.getSummary();
        long bytesTransferred = entry.getBytesOut();
        // Entries whose outbound count is -1 are skipped, so matching entries with 1024 and -1
        // leave the sum at 1024.
        if (KEY.equalsIgnoreCase(key) && -1 != bytesTransferred) {
            value += bytesTransferred;
        }
    }

    /**
     * The copy gets only value; anything held by the parent class beyond that field is left in the
     * new instance's initial state.
     */
    public Object clone() {
        TotalFileAttachmentBytesReceived metrics = new TotalFileAttachmentBytesReceived();
        metrics.value = value;
        return metrics;
    }

    /**
     * An extra XOR is applied only when the literal has exactly one character; otherwise the
     * characters come back unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Unmasks an embedded string constant.
    private static String unmask(char[] chars) {
        // The mask for each position comes from its index modulo 5, so the five masks repeat in
        // the same order; the interned result can be compared with equal strings by reference.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
