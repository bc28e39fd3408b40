/*
 * Holds the version, type and optional comment of an identification line. It is built either from
 * parts, with range checks, or by parsing text with a regular expression whose groups 1 to 4
 * supply major, minor, type and comment. toString rebuilds the text as prefix, dash, major, dot,
 * minor, dash, type, and then a space and the comment when one is present. For example, major 2,
 * minor 0, type X and a null comment give the prefix followed by "-2.0-X".
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IdentificationString {

    private static final String prefix = decodeString(toXorChars(""));
    private static final char DASH = '-';
    private static final char DOT = '.';
    private static final char SPACE = ' ';
    private static final String parsePattern = decodeString(toXorChars(""));
    /**
     * The parts constructor enforces major greater than 0 and minor at least 0; the parsing
     * constructor relies only on the pattern.
     */
    private final int major;
    private final int minor;
    private final String type;
    /**
     * May be null, in which case toString adds neither the space nor a comment.
     */
    private final String comment;
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public IdentificationString(int major, int minor, String type, String comment) {
        Assert.greater((long) major, 0L, strings[1]);
        this.major = major;
        Assert.greaterOrEqual((long) minor, 0L, strings[1]);
        this.minor = minor;
        Assert.notNull(type);
        this.type = type;
        this.comment = comment;
    }

    public IdentificationString(String value) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(parsePattern);
        Matcher matcher = pattern.matcher(value);
        // matches() requires the whole string to match, not just a prefix of it.
        Assert.isTrue(matcher.matches(), strings[0]);
        // Integer.parseInt throws NumberFormatException for digit runs beyond int range, even when
        // the pattern accepted them.
        this.major = Integer.parseInt(matcher.group(1));
        this.minor = Integer.parseInt(matcher.group(2));
        this.type = matcher.group(3);
        // Group 4 is null when that group takes no part in the match, which yields a null comment.
        this.comment = matcher.group(4);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(DASH);
        buffer.append(major);
        buffer.append(DOT);
        buffer.append(minor);
        buffer.append(DASH);
        buffer.append(type);
        if (comment != null)
        {
            buffer.append(SPACE);
            buffer.append(comment);
        }
        return buffer.toString();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x7;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five keys selected by index modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        int index = 0;
        char[] result = source;
        if (length > index) {
            int next;
            do {
                char c = source[index];
                switch(index % 5) {
                    case 0:
                        c ^= 0x69;
                        break;
                    case 1:
                        c ^= 0x63;
                        break;
                    case 2:
                        c ^= 0x2;
                        break;
                    case 3:
                        c ^= 0x77;
                        break;
                    default:
                        c ^= 0x7;
                }

                source[index] = c;
                next = ++index;
                result = source;
                length = source.length;
            } while(next < length);
        }

        return (new String(result)).intern();
    }
}
