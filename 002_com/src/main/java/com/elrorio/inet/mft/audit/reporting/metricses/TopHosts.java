/*
 * Counts records per host, with the report deciding which log type qualifies. When the report's
 * username passes StringTools.isValidString, only records whose type matches USER_KEY count;
 * otherwise only GENERAL_KEY records count. Tallies live in the inherited map keyed by host and
 * are read back through getHosts and getSessionCount. All three constants are decoded once at
 * class load.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.util.StringTools;

public class TopHosts extends AbstractComplexMetrics {

    public static final String GENERAL_KEY = decode(prepare(""));
    public static final String USER_KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public String[] getHosts() {
        return getKeys();
    }

    public long getSessionCount(String host) {
        return getValue(host);
    }

    public void update(Report report, LogRecord record) {
        String host = record.getHost();
        String logType = record.getLogType();
        // Records with no host are dropped before any type test, so the map never receives a null
        // key.
        if (host == null) {
            return;
        }
        // The branch is chosen on each call from the report, so the same record can count under
        // one report and not under another.
        if (StringTools.isValidString(report.getUsername())) {
            if (USER_KEY.equalsIgnoreCase(logType)) {
                getEntry(host).increment();
            }

        } else {
            if (GENERAL_KEY.equalsIgnoreCase(logType)) {
                getEntry(host).increment();
            }
        }
    }

    public Object clone() {
        TopHosts topHosts = new TopHosts();
        topHosts.metricses.putAll(metricses);
        return topHosts;
    }

    public String toString() {
        return getName();
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here; every other length reaches decode as
            // toCharArray produced it.
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // The characters were already XORed in place by the loop above; intern gives equal
        // constants a single shared instance.
        return new String(chars).intern();
    }

}
