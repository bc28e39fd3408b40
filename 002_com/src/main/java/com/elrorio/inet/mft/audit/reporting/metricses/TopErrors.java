/*
 * Counts log records per log type, but only types that begin with one of the prefixes in ERRORS,
 * so each distinct error code gets its own counter in the inherited map. getErrors lists the codes
 * seen, and getErrorCount returns one code's tally. Only NAME passes through prepare and decode at
 * class load; the prefixes are plain literals.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TopErrors extends AbstractComplexMetrics {

    private static final String NAME = decode(prepare(""));
    /**
     * Prefixes tested by isErrorCode in order; the first match ends the search, so their order
     * never changes the result.
     */
    private static final String[] ERRORS = {"", "", ""};

    public String getName() {
        return NAME;
    }

    public String[] getErrors() {
        return getKeys();
    }

    public long getErrorCount(String error) {
        return getValue(error);
    }

    public void update(Report report, LogRecord record) {
        String error = record.getLogType();
        // The null check must come first because isErrorCode calls startsWith on the value, which
        // would throw on null.
        if (error != null && isErrorCode(error)) {
            // The whole log type, not just the matched prefix, is the key, so two codes that share
            // a prefix are counted separately.
            getEntry(error).increment();
        }
    }

    public Object clone() {
        TopErrors errors = new TopErrors();
        errors.metricses.putAll(metricses);
        return errors;
    }

    private boolean isErrorCode(String error) {
        for (String err : ERRORS) {
            // A type that matches several prefixes still returns true once, so one record
            // increments its counter exactly once.
            if (error.startsWith(err)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return getName();
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 82;
                    break;
            }
            // XOR with a mask chosen by the index modulo 5; the loop works on the array it
            // receives and builds the String only afterwards.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
