package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

/**
 * Total Uploads Metrics.
 *
 */
public class TotalUploads extends AbstractMetrics {
    private static final String NAME = decodeString(stringToChars(""));
    public static final String KEY = decodeString(stringToChars(""));


    /**
     * @inheritDoc
     */
    public String getName() {
        return NAME;
    }


    /**
     * @inheritDoc
     */
    public void update(Report report, LogRecord logRecord) {
        String event = logRecord.getEvent();
        // A null or non-matching event leaves the value alone.
        if (KEY.equalsIgnoreCase(event)) {
            value++;
        }
    }


    /**
     * @inheritDoc
     */
    public Object clone() {
        TotalUploads tu = new TotalUploads();
        // Copying the count makes the clone a snapshot that later updates to this instance do not
        // reach.
        tu.value = value;
        return tu;
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle by index modulo 5, so a three-character input uses only the keys for
            // cases 0, 1 and 2.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
