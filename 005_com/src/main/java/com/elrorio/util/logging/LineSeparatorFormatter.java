/*
 * Formats each log record as its message text, with parameters substituted by
 * Formatter.formatMessage, followed by a separator string. That separator comes from a system
 * property whose name is decoded once, when the class loads.
 */
package com.elrorio.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LineSeparatorFormatter extends Formatter {

    private static final String LINE_SEPARATOR_PROPERTY =
            decode("");

    /**
     * Read once per instance when the formatter is built, so later changes to the property affect
     * only formatters created afterwards.
     */
    private final String lineSeparator = System.getProperty(LINE_SEPARATOR_PROPERTY);

    @Override
    public String format(LogRecord record) {
        return formatMessage(record) + lineSeparator;
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the character's position modulo five; for example index 7 gives
            // 7 % 5 = 2 and key 6.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 103;
                    break;
            }
            // XOR with the same key twice restores the character, so this one routine both encodes
            // and decodes.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled canonical instance for equal text.
        return new String(chars).intern();
    }
}
