/*
 * Converts Date values to and from a binary stream by formatting each as text with a
 * SimpleDateFormat pattern and passing that text through StringSerializer. A null date is written
 * as an empty string, and an empty string read back gives null, so null survives a round trip. The
 * pattern and the supported class name are static strings built once at class load by
 * stringToChars followed by charsToXorString. getSupportedClass resolves its class on first use
 * and caches it in dateClass.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateSerializer {

    private static final String DATE_FORMAT_PATTERN = charsToXorString(stringToChars(""));
    private static final String dateClassName = charsToXorString(stringToChars(""));
    static Class dateClass;

    public Class getSupportedClass() {
        // There is no locking, so concurrent first calls may each run loadClass before one of them
        // stores the result.
        return dateClass == null ? (dateClass = loadClass(dateClassName)) : dateClass;
    }

    public static void serialize(Date date, OutputStream stream) throws IOException {
        // Each call builds its own SimpleDateFormat because instances of that class hold mutable
        // state and are not safe to share between threads.
        StringSerializer.serialize(date != null ? new SimpleDateFormat(DATE_FORMAT_PATTERN).format(date) : "", stream);
    }

    public static Date deserialize(InputStream stream) throws IOException {
        String string = StringSerializer.deserialize(stream);
        try {
            // Only a zero-length string maps back to null; any other text must match
            // DATE_FORMAT_PATTERN or parsing fails.
            return string.length() > 0 ? new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(string) : null;
        } catch (ParseException e) {
            // The ParseException is rethrown as IOException carrying only its message, so its
            // stack trace is not attached as a cause.
            throw new IOException(e.getMessage());
        }
    }

    private DateSerializer() {
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, with
            // the original kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered, XORed with 0xa before charsToXorString runs;
        // empty and longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating XOR key.
    private static String charsToXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index: index 7 gives 7 % 5 = 2, so key 46 is
            // used.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal constants share one String.
        return new String(chars).intern();
    }
}
