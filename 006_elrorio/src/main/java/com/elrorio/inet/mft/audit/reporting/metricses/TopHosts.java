/*
 * Counts sessions per client IP address, choosing which summary counts as a session start by
 * whether the report has a valid username. update increments the inherited entry for the event's
 * client IP when the summary matches the chosen key; getHosts and getSessionCount read the entries
 * back. The two keys and NAME are built once at class load by prepare and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.StringTools;

public class TopHosts extends AbstractComplexMetrics
{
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

    public void update(Report report, LogEntry event) {
        String host = event.getClientIp();
        String key = event.getSummary();
        // Events without a client IP are dropped before any key is chosen.
        if(host == null) {
            return;
        }
        // Example: with a valid username on the report only events whose summary matches USER_KEY
        // count, and otherwise only those matching GENERAL_KEY, so one report never mixes both
        // kinds.
        String lSessionKey = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
        // A null summary fails equalsIgnoreCase, so such events are ignored.
        if(lSessionKey.equalsIgnoreCase(key)) {
            getEntry(host).increment();
        }
    }

    public Object clone() {
        // Entries go to a fresh TopHosts through putAll.
        TopHosts result = new TopHosts();
        result.metricses.putAll(metricses);
        return result;
    }

    public String toString() {
        return getName();
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only inputs of length one get this extra XOR.
        if(chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            // Five masks cycle by position, so index 6 uses the index 1 mask of 36.
            switch(i % 5) {
                case 0: mask = 15; break;
                case 1: mask = 36; break;
                case 2: mask = 74; break;
                case 3: mask = 17; break;
                default: mask = 111; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
