/*
 * Counts the records whose log type matches KEY, adding one to the inherited value field per
 * match, whatever the record's file or size. clone copies the count into a new instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TotalDownloads extends AbstractMetrics {

    public static final String KEY = decode(prepare(""));
    private static final String NAME = decode(prepare(""));

    public String getName() {
        return NAME;
    }

    public void update(Report report, LogRecord record) {
        String logType = record.getLogType();
        // A null log type makes equalsIgnoreCase return false, so the record is ignored. Example:
        // three matching records among ten raise value by 3.
        if (KEY.equalsIgnoreCase(logType)) {
            value += 1;
        }
    }

    public Object clone() {
        TotalDownloads totalDownloads = new TotalDownloads();
        // The count is copied as a primitive, so later updates to either instance do not affect
        // the other.
        totalDownloads.value = value;
        return totalDownloads;
    }

    // Masks a single-character constant before it is decoded.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only length-one input is XORed here; decode then applies its own mask to that same
            // character at index 0.
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Restores a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
