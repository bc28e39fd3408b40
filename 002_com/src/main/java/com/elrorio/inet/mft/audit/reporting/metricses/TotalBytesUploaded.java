/*
 * Sums the uploaded byte counts of records whose log type matches KEY into the value field
 * inherited from AbstractMetrics. update adds one record at a time, and clone hands the current
 * total to a new instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TotalBytesUploaded extends AbstractMetrics {

    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogRecord record) {
        String logType = record.getLogType();
        // The count is read before the type test, but it is only used when the type matches.
        long totalBytesUploaded = record.getBytesUploaded();
        if (KEY.equalsIgnoreCase(logType)) {
            // Exactly -1L is treated as "no count" and skipped; every other value is added, so
            // uploads of 1000, -1 and 24 leave value 1024 higher.
            if (-1L != totalBytesUploaded) {
                value += totalBytesUploaded;
            }
        }
    }

    public Object clone() {
        TotalBytesUploaded totalBytesUploaded = new TotalBytesUploaded();
        // Copies the plain long, so the two totals diverge as soon as either is updated.
        totalBytesUploaded.value = value;
        return totalBytesUploaded;
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 21;
                    break;
            }
            // Each character is XORed in place with the mask for its index modulo 5.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
