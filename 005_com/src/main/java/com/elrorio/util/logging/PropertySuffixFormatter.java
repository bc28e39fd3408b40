/*
 * Formats each record as its localized message followed by the value of a system property, whose
 * key is decoded once in the static block.
 */
package com.elrorio.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class PropertySuffixFormatter extends Formatter {

    /**
     * Read once per instance; static initialization has already set the key. Later property
     * changes do not affect an existing formatter, and an unset property yields null, which
     * concatenation appends as the text null.
     */
    private final String suffix = System.getProperty(suffixPropertyKey);

    private static final String suffixPropertyKey;
    static {
        String na = "";
        char[] chars = na.toCharArray();
        {
            int len = chars.length;
            // Each character is XORed with one of seven masks chosen by its index mod 7, so
            // indexes 0 and 7 share a mask.
            for (int i = 0; i < len; i++) {
                switch (i % 7) {
                    case 0:
                        chars[i] ^= (char) (0x57 ^ 0x7C);
                        break;
                    case 1:
                        chars[i] ^= (char) (0x57 ^ 0x50);
                        break;
                    case 2:
                        chars[i] ^= (char) (0x57 ^ 0x10);
                        break;
                    case 3:
                        chars[i] ^= (char) (0x57 ^ 0x16);
                        break;
                    case 4:
                        chars[i] ^= (char) (0x57 ^ 0x17);
                        break;
                    case 5:
                        chars[i] ^= (char) (0x57 ^ 0x02);
                        break;
                    default:
                        chars[i] ^= (char) (0x57 ^ 0x75);
                        break;
                }
            }
        }
        suffixPropertyKey = new String(chars).intern();
    }

    @Override
    public String format(LogRecord record) {
        String message = formatMessage(record);
        return message + suffix;
    }
}
