/*
 * Counts the log entries that match a session key, adding one to the inherited value per match.
 * Which key is used depends on the report: reports with a valid username match USER_KEY, all
 * others match GENERAL_KEY. Update reads the username on every call, so the choice follows the
 * report passed in each time. Constants are built at class load via toChars and unmask.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.StringTools;

public class TotalSessions extends AbstractMetrics {

    private static final String NAME = unmask(toChars(""));

    public static final String USER_KEY = unmask(toChars(""));
    public static final String GENERAL_KEY = unmask(toChars(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogEntry entry) {
        String key = entry.getSummary();
        // The key is chosen per call from report.getUsername(): a valid username selects USER_KEY,
        // anything else selects GENERAL_KEY, and either key is compared with the summary ignoring
        // case.
        if ((StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY).equalsIgnoreCase(key)) {
            value++;
        }
    }

    /**
     * The copy takes only value, so it holds the session count reached so far and updates
     * separately.
     */
    public Object clone() {
        TotalSessions metrics = new TotalSessions();
        metrics.value = value;
        return metrics;
    }

    /**
     * Only a one-character literal gets its character XORed once more; other literals are returned
     * as plain arrays.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // Unmasks an embedded string constant.
    private static String unmask(char[] chars) {
        // Masks repeat every five characters by index modulo 5; the resulting string is interned
        // so equal constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
