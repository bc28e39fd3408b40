/*
 * A command that holds a required string value and an optional Date. formatDate picks one of two
 * SimpleDateFormat patterns depending on whether the time has a millisecond part.
 * getParametersString joins two prefixes with the value and the raw date, and accept dispatches to
 * a handler cast to GuiMarker. All of its strings are decoded once in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedEvent
        extends Command {
    /**
     * Both patterns are given to SimpleDateFormat; a pattern it cannot parse would throw
     * IllegalArgumentException in formatDate.
     */
    public static final String shortDateFormat;
    public static final String longDateFormat;
    private final String value;
    private final Date date;
    static Class classRef;
    private static final String[] encodedStrings;

    static {
        // Entry 0 becomes the name, entry 2 the prefix before the value, and entry 1 the prefix
        // before the date.
        String[] strings = new String[3];
        longDateFormat = decodeString(toXorChars(""));
        shortDateFormat = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        encodedStrings = strings;
    }

    public DatedEvent(Session binding, String value, Date date) {
        super(binding);

        // Only the value is checked; the date may be null.
        Assert.isValidString(value);
        this.value = value;
        this.date = date;
    }

    public String getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    public String formatDate() {
        // A missing date yields null instead of an exception.
        if (date == null) {
            return null;
        }

        SimpleDateFormat dateFormat;
        // Whole-second times use the short pattern. For example, 2000 ms gives remainder 0 and the
        // short pattern, while 1500 ms gives 500 and the long one. A negative time such as -1500
        // gives -500 and also the long pattern.
        if (date.getTime() % 1000 == 0) {
            // A fresh formatter on each call means no SimpleDateFormat is shared, since that class
            // is not thread-safe.
            dateFormat = new SimpleDateFormat(shortDateFormat);
        } else {
            dateFormat = new SimpleDateFormat(longDateFormat);
        }

        return dateFormat.format(date);
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[2]).append(value);
        // The date is appended with Date.toString, or as "null" when absent, not through
        // formatDate.
        buffer.append(encodedStrings[1]).append(date);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        ((GuiMarker) handler).handle(this);
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError with its cause attached and is
     * rethrown unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x42 first.
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5, for example key 111 at index 2, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
