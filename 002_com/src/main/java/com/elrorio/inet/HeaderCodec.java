/*
 * Converts a Header to and from one line of text: key=value pairs, then one space, then the
 * command. format writes each non-null known field in a fixed order, then the extra attributes,
 * then the space and the command. parse splits at the first space and matches each pair's key
 * against the same key constants without regard to case; any unmatched key becomes an attribute.
 * Dates, cookies and flag sets each have a format helper and a parse helper.
 */
package com.elrorio.inet;

import com.elrorio.inet.http.protocol.messages.Header;

import com.elrorio.inet.mft.management.client.gui.ResourceSaver;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class HeaderCodec {

    public String format(Header header) {
        // A null header fails here before any field is read.
        Assert.notNull(header);

        StringBuffer result = new StringBuffer();

        // Each optional field is written only when non-null, so an absent field leaves no pair and
        // parse leaves it unset.
        if (header.getLength() != null) {
            appendPair(keyLength, header.getLength().toString(), result);
        }

        if (header.getDate() != null) {
            String date = formatDate(header.getDate());
            appendPair(keyDate, date, result);
        }

        if (header.getExpires() != null) {
            String expires = formatDate(header.getExpires());
            appendPair(keyExpires, expires, result);
        }

        if (header.getCookie() != null) {
            NamedValue cookie = header.getCookie();
            // A cookie with an empty name is written as its bare value. For example, name "id" and
            // value "7" give "id=7", while an empty name gives "7".
            String value = (cookie.getName().length() > 0 ? cookie.getName() + '=' : EMPTY) + cookie.getValue();
            appendPair(keyCookie, value, result);
        }

        if (header.getPath() != null) {
            appendPair(keyPath, header.getPath(), result);
        }

        if (header.getFlags() != null) {
            ResourceSaver flags = header.getFlags();
            String flagsValue = formatFlags(flags);
            appendPair(keyFlags, flagsValue, result);
        }

        if (header.getDomain() != null) {
            appendPair(keyDomain, header.getDomain(), result);
        }

        if (header.getMaxAge() != null) {
            appendPair(keyMaxAge, header.getMaxAge(), result);
        }

        if (header.getComment() != null) {
            appendPair(keyComment, header.getComment(), result);
        }

        // Extra attributes follow the known fields; appendAll skips any attribute whose value is
        // null.
        appendAll(header.getAttributes(), result);

        // The space is the boundary that parse looks for first, so everything after it, spaces
        // included, becomes the command.
        result.append(SPACE);
        result.append(header.getCommand());

        return result.toString();
    }

    public Header parse(String text) {
        Assert.isValidString(text);

        // Without a space, indexOf returns -1 and the assertion fails with strings[1].
        int index = text.indexOf(SPACE);
        Assert.greaterOrEqual(index, 0L, strings[1]);

        String keyValuePairs = text.substring(0, index);
        String command = text.substring(index + 1);

        Header header = new Header(command);
        // Splits with EMPTY, the same constant that appendPair writes after each pair.
        String[] entries = StringTools.split(keyValuePairs, EMPTY, false);
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            index = entry.indexOf(EQUALS);
            // An entry with no '=' or with '=' at position 0 fails. Only the first '=' splits, so
            // "a=b=c" gives key "a" and value "b=c".
            Assert.greater(index, 0L, strings[0]);

            String key = entry.substring(0, index);
            String value = entry.substring(index + 1);

            // The first matching branch wins; a repeated key reaches the same setter again, so its
            // later value replaces the earlier one.
            if (keyLength.equalsIgnoreCase(key)) {
                // A value that is not numeric makes new Long throw NumberFormatException.
                header.setLength(new Long(value));

            } else if (keyDate.equalsIgnoreCase(key)) {
                Date date = parseDate(value);
                header.setDate(date);

            } else if (keyExpires.equalsIgnoreCase(key)) {
                Date date = parseDate(value);
                header.setExpires(date);

            } else if (keyCookie.equalsIgnoreCase(key)) {
                NamedValue cookie = parseCookie(value);
                header.setCookie(cookie);

            } else if (keyPath.equalsIgnoreCase(key)) {
                header.setPath(value);

            } else if (keyFlags.equalsIgnoreCase(key)) {
                // Lowercasing first lets upper-case flag letters match the lower-case constants.
                ResourceSaver flags = parseFlags(value.toLowerCase());
                header.setFlags(flags);

            } else if (keyDomain.equalsIgnoreCase(key)) {
                header.setDomain(value);

            } else if (keyMaxAge.equalsIgnoreCase(key)) {
                header.setMaxAge(value);

            } else if (keyComment.equalsIgnoreCase(key)) {
                header.setComment(value);

            } else {
                // Any key that none of the known constants match is kept as a plain attribute, so
                // unknown keys survive a round trip.
                header.setAttribute(key, value);
            }
        }

        return header;
    }

    private String formatDate(Date date) {
        // Uses the short pattern only when the millisecond remainder is zero. A time of 2000 ms
        // gives 2000 % 1000 = 0 and the short pattern; 1500 ms gives 500 and the long pattern.
        SimpleDateFormat format = (date.getTime() % 1000 == 0) ?  new SimpleDateFormat(shortDateFormat) : new SimpleDateFormat(longDateFormat);
        return format.format(date);
    }

    private Date parseDate(String text) {
        try {
            // A new SimpleDateFormat is made on each call, and no formatter is shared between
            // threads. The long pattern is tried first, then the short one, and if both fail the
            // result is IllegalArgumentException.
            return new SimpleDateFormat(longDateFormat).parse(text);

        } catch (ParseException ignored1) {
            try {
                return new SimpleDateFormat(shortDateFormat).parse(text);

            } catch (ParseException ignored2) {
                throw new IllegalArgumentException(strings[0]);
            }
        }
    }

    private NamedValue parseCookie(String text) {
        // Text equal to one of the four predefined cookie values, ignoring case, returns that
        // shared constant instead of a new object.
        if (NamedValue.FIRST.getValue().equalsIgnoreCase(text)) {
            return NamedValue.FIRST;

        } else if (NamedValue.SECOND.getValue().equalsIgnoreCase(text)) {
            return NamedValue.SECOND;

        } else if (NamedValue.THIRD.getValue().equalsIgnoreCase(text)) {
            return NamedValue.THIRD;

        } else if (NamedValue.FOURTH.getValue().equalsIgnoreCase(text)) {
            return NamedValue.FOURTH;

        } else {
            // Any other text must contain '=' after at least one character; the split happens at
            // the first '='.
            int index = text.indexOf(EQUALS);
            Assert.greater(index, 0L, strings[0]);

            String name = text.substring(0, index);
            String value = text.substring(index + 1);

            return new NamedValue(name, value);
        }
    }

    /**
     * Each letter stands for one ResourceSaver property, and formatFlags and parseFlags share
     * these letters so the two directions agree.
     */
    private static final char flagAccessible = 'a';
    private static final char flagCopyable = 'c';
    private static final char flagDeletable = 'd';
    private static final char flagExecutable = 'e';
    private static final char flagFinal = 'f';
    private static final char flagLocked = 'l';
    private static final char flagPublic = 'm';
    private static final char flagProtected = 'p';
    private static final char flagReadable = 'r';
    private static final char flagWritable = 'w';
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';
    private static final String EMPTY = "";

    /**
     * Letters are written in a fixed alphabetical order no matter how they were parsed; a readable
     * and writable set gives "rw".
     */
    private String formatFlags(ResourceSaver flags) {
        StringBuffer result = new StringBuffer();

        if (flags.isAccessible()) {
            result.append(flagAccessible);
        }
        if (flags.isCopyable()) {
            result.append(flagCopyable);
        }
        if (flags.isDeletable()) {
            result.append(flagDeletable);
        }
        if (flags.isExecutable()) {
            result.append(flagExecutable);
        }
        if (flags.isFinal()) {
            result.append(flagFinal);
        }
        if (flags.isLocked()) {
            result.append(flagLocked);
        }
        if (flags.isPublic()) {
            result.append(flagPublic);
        }
        if (flags.isProtected()) {
            result.append(flagProtected);
        }
        if (flags.isReadable()) {
            result.append(flagReadable);
        }
        if (flags.isWritable()) {
            result.append(flagWritable);
        }

        return result.toString();
    }

    private ResourceSaver parseFlags(String text) {
        // Starts from a new ResourceSaver and only ever sets properties to true. Letters that
        // match nothing are ignored, and repeated letters do no harm.
        ResourceSaver flags = new ResourceSaver();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);

            if (flagAccessible == c) {
                flags.setAccessible(true);

            } else if (flagCopyable == c) {
                flags.setCopyable(true);

            } else if (flagDeletable == c) {
                flags.setDeletable(true);

            } else if (flagExecutable == c) {
                flags.setExecutable(true);

            } else if (flagFinal == c) {
                flags.setFinal(true);

            } else if (flagLocked == c) {
                flags.setLocked(true);

            } else if (flagPublic == c) {
                flags.setPublic(true);

            } else if (flagProtected == c) {
                flags.setProtected(true);

            } else if (flagReadable == c) {
                flags.setReadable(true);

            } else if (flagWritable == c) {
                flags.setWritable(true);
            }
        }

        return flags;
    }

    private void appendPair(String key, String value, StringBuffer buffer) {
        // Writes key, '=', value and then EMPTY, the separator that parse splits on.
        buffer.append(key).
                append(EQUALS).
                append(value).
                append(EMPTY);
    }

    private void appendAll(Map map, StringBuffer buffer) {
        // Uses a raw Map: every key and every non-null value must be a String, or the casts throw
        // ClassCastException. Pairs come out in the map's own iteration order.
        Iterator it = map.keySet().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) map.get(key);
            if (value != null) {
                appendPair(key, value, buffer);
            }
        }
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] toCharsForDecoding(String s) {
        // Only a one-char input has its char XORed with a fixed value before decodeString runs.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The key names are set once at class initialization; format and parse both use these fields,
     * so they always agree on the spelling.
     */
    private static final String keyLength = decodeString(toCharsForDecoding(""));
    private static final String keyDate = decodeString(toCharsForDecoding(""));
    private static final String keyExpires = decodeString(toCharsForDecoding(""));
    private static final String keyCookie = decodeString(toCharsForDecoding(""));
    private static final String keyPath = decodeString(toCharsForDecoding(""));
    private static final String keyFlags = decodeString(toCharsForDecoding(""));
    private static final String keyDomain = decodeString(toCharsForDecoding(""));
    private static final String keyMaxAge = decodeString(toCharsForDecoding(""));
    private static final String keyComment = decodeString(toCharsForDecoding(""));

    /**
     * Both date patterns serve formatDate and parseDate alike, so a date written with either
     * pattern can be read back.
     */
    private static final String shortDateFormat = decodeString(toCharsForDecoding(""));
    private static final String longDateFormat = decodeString(toCharsForDecoding(""));

    /**
     * Assertion and error messages, referred to by index in parse, parseDate and parseCookie.
     */
    private static final String[] strings = {decodeString(toCharsForDecoding("")), decodeString(toCharsForDecoding(""))};
}
