/*
 * Formats and parses HTTP date strings using SimpleDateFormat in the English locale and a fixed
 * time zone. patterns is filled once in the static block and supplies the pattern and zone for
 * formatting (slots 0 and 1) and for parsing (slots 2 and 3). parse does not fail on bad input:
 * null or unparseable text yields the current time.
 */
package com.elrorio.inet.http.protocol.marshaling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatRfc1123 {

    private static final String[] patterns;

    static {
        String[] values = new String[4];
        // The first call fills slots from index 0 and returns the next free index, where the
        // second call continues.
        int count = decodeAll("", (char) 0x1d, 92, values, 0);
        decodeAll("", (char) 0x1d, 77, values, count);
        patterns = values;
    }

    /**
     * Static initialisers run in textual order, so patterns is already filled when this line reads
     * slot 0.
     */
    private static final String pattern = patterns[0];

    public static String format(Date date) {
        // A new SimpleDateFormat is made on every call because instances of that class are not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(patterns[0], Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone(patterns[1]));
        return dateFormat.format(date);
    }

    public static Date parse(String text) throws Exception {
        return (text != null)
                ? parseOrToday(text)
                : new Date();
    }
    
    private static Date parseOrToday(String text) {
        try {
            // Any exception from parsing is caught below, so a malformed date header falls back to
            // the current time.
            SimpleDateFormat dateFormat = new SimpleDateFormat(patterns[2], Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone(patterns[3]));
            return dateFormat.parse(text);
        } catch (Exception e) {
            // unparseable text falls back to the current date
        }
        return new Date();
    }

    private DateFormatRfc1123() { }

    // Splits packed text into length-prefixed pieces and decodes each into values, starting at index count.
    private static int decodeAll(String packed, char firstLength, int key, String[] values, int count) {
        int position = 0;
        int length = firstLength;
        while (true) {
            values[count++] = decode(packed.substring(position, Math.min(position + length, packed.length())), key);
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position++);
        }
    }

    private static String decode(String text, int key) {
        // Each char is XORed with key ^ mask[i % 7], so the seven-entry mask repeats along the
        // text.
        int[] mask = { 9, 59, 114, 66, 117, 63, 91 };
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

}
