/*
 * Counts log events per summary when the summary starts with one of the prefixes in ERRORS, so a
 * report can list the most frequent error codes. update filters through isErrorCode and increments
 * an inherited entry keyed by the full summary; getErrors and getErrorCount read those entries
 * back. NAME is built once at class load by prepare and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogEntry;

public class TopErrors extends AbstractComplexMetrics
{
    /**
     * Prefixes tested in order by isErrorCode; a summary matching any one of them is counted under
     * its full text, not under the prefix.
     */
    private static final String[] ERRORS = new String[] {
            "",
            "",
            "",
    };

    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public String[] getErrors() {
        return getKeys();
    }

    public long getErrorCount(String errorCode) {
        return getValue(errorCode);
    }

    public void update(Report report, LogEntry event) {
        String key = event.getSummary();
        // The null check has to come first, because isErrorCode calls startsWith on the key.
        if(key != null && isErrorCode(key)) {
            getEntry(key).increment();
        }
    }

    public Object clone() {
        // Entries are copied into a fresh TopErrors with putAll.
        TopErrors result = new TopErrors();
        result.metricses.putAll(metricses);
        return result;
    }

    /**
     * Returns true on the first prefix the key starts with and false when none match.
     */
    private boolean isErrorCode(String key) {
        boolean stop = AbstractMetrics.controlFlag;
        int index = 0;
        while(index < ERRORS.length) {
            if(key.startsWith(ERRORS[index])) {
                return true;
            }
            ++index;
            // When AbstractMetrics.controlFlag was true at entry, the loop ends after testing only
            // the first prefix.
            if(stop) {
                break;
            }
        }
        return false;
    }
    public String toString() {
        return getName();
    }

    // First step of decoding a masked string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here and again by decode's position 0 mask.
        if(chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Removes the repeating five-value XOR mask from a string constant
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int mask;
            switch(i % 5) {
                case 0: mask = 95; break;
                case 1: mask = 125; break;
                case 2: mask = 47; break;
                case 3: mask = 15; break;
                default: mask = 126; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern returns the pooled instance for the decoded text.
        return new String(chars).intern();
    }
}
