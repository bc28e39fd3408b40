/*
 * Collects the distinct client IPs of matching log entries into a set and reports the set size as
 * its value. It implements Metrics directly rather than extending AbstractMetrics, because its
 * state is a set and not a running number. Update picks USER_KEY or GENERAL_KEY from the report's
 * username, the same way for every call. Reset empties the set, clone copies its entries, and
 * setUniqueIps replaces it with a copy of the caller's set.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics {

    private static final String NAME = unmask(toChars(""));

    public static final String USER_KEY = unmask(toChars(""));
    public static final String GENERAL_KEY = unmask(toChars(""));

    /**
     * Holds each recorded IP once; a HashSet ignores repeated adds, which is what keeps the count
     * distinct.
     */
    private Set uniqueIps = new HashSet();

    public String getName() {
        return NAME;
    }

    /**
     * The value is the number of distinct IPs, so entries from A, B and A give 2.
     */
    public long getValue() {
        return uniqueIps.size();
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller show up in getValue.
     */
    public Set getUniqueIps() {
        return uniqueIps;
    }

    /**
     * The argument is checked with Assert.notNull, then its elements are copied into a new
     * HashSet, so later changes to the caller's set do not reach this metric.
     */
    public void setUniqueIps(Set uniqueIps) {
        Assert.notNull(uniqueIps);
        this.uniqueIps = new HashSet(uniqueIps);
    }

    public void update(Report report, LogEntry entry) {
        String ip = entry.getClientIp();
        String key = entry.getSummary();
        // Entries without a client IP are dropped before any key check, so they can never add a
        // null element to the set.
        if(null == ip) {
            return;
        }
        // A valid username on the report selects USER_KEY, otherwise GENERAL_KEY; only entries
        // whose summary matches that key, ignoring case, have their IP recorded.
        if ((StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY).equalsIgnoreCase(key)) {
            uniqueIps.add(ip);
        }
    }

    /**
     * Clears the set in place, so a reference obtained earlier from getUniqueIps also becomes
     * empty.
     */
    public void reset() {
        uniqueIps.clear();
    }

    /**
     * The clone gets its own set filled with the same entries, so adding IPs to one afterwards
     * does not change the other.
     */
    public Object clone() {
        TotalUniqueIps metrics = new TotalUniqueIps();
        metrics.uniqueIps.addAll(uniqueIps);
        return metrics;
    }

    /**
     * A one-character literal gets an extra XOR on its first character; any other literal is
     * returned as it is.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    // Unmasks an embedded string constant.
    private static String unmask(char[] chars) {
        // The mask depends on index modulo 5 and repeats every five characters; the interned
        // result is shared with equal strings.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
