/*
 * Counts records per username, but only records whose log type matches KEY, storing the counts in
 * the map inherited from AbstractComplexMetrics. update feeds the map, and getUsernames and
 * getSessionCount read back the names seen and each name's tally. KEY and NAME are decoded once
 * when the class loads.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TopUsers extends AbstractComplexMetrics {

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

    public void update(Report report, LogRecord record) {
        String logType = record.getLogType();
        String username = record.getUsername();
        // Unlike TopHosts, the report is not consulted; only the record's own type and username
        // decide whether it counts.
        if (KEY.equalsIgnoreCase(logType)) {
            // A matching record without a username adds nothing, so no entry is keyed by null.
            if (username != null) {
                getEntry(username).increment();
            }
        }
    }

    public Object clone() {
        TopUsers topUsers = new TopUsers();
        // putAll fills the new instance's own map with the current mappings.
        topUsers.metricses.putAll(metricses);
        return topUsers;
    }

    public String toString() {
        return getName();
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 114;
                    break;
            }
            // Each character is XORed with the mask its index modulo 5 selects, so the pattern
            // repeats every five characters.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
