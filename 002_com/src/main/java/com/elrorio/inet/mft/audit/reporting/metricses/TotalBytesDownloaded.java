/*
 * Keeps a running sum of the downloaded byte counts on records whose log type matches KEY, in the
 * value field inherited from AbstractMetrics. Each update call adds one record's count; clone
 * carries the sum over to a fresh instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TotalBytesDownloaded extends AbstractMetrics {

    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogRecord record) {
        String logType = record.getLogType();
        long totalBytesDownloaded = record.getBytesDownloaded();
        if (KEY.equalsIgnoreCase(logType)) {
            // -1L marks a record without a byte count and is skipped, so it cannot lower the
            // total; any other value, zero included, is added. Example: records reporting 500, -1
            // and 200 raise value by 700.
            if (-1L != totalBytesDownloaded) {
                value += totalBytesDownloaded;
            }
        }
    }

    public Object clone() {
        TotalBytesDownloaded totalBytesDownloaded = new TotalBytesDownloaded();
        // Only the sum is copied, so the clone then accumulates on its own.
        totalBytesDownloaded.value = value;
        return totalBytesDownloaded;
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 18;
                    break;
            }
            // XOR with the mask that the index modulo 5 selects, written back into the array
            // passed in.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
