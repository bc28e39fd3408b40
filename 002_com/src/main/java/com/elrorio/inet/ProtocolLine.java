/*
 * Models one header line of a line-based protocol, split into a number, a value and an optional
 * comment, together with any lines that came before it as a prefix. read scans a stream, collects
 * lines that lack HEADER_PREFIX into the prefix, and hands the first header line to the parsing
 * constructor. toString builds and caches the text form, and write sends the prefix followed by
 * that text. Ordering, hashing and compatibility checks all look only at the number field.
 */
package com.elrorio.inet;

import com.elrorio.inet.j.ByteReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A protocol line made of a prefix, a number, a value and an optional comment.
 */
public class ProtocolLine implements Comparable {
    private final String prefix;
    private final String number;
    private final String value;
    private final String comment;
    /**
     * Cache for toString. The parsing constructor fills it with the original line, so a parsed
     * line is written back exactly as it was read.
     */
    private String rendered = null;

    /**
     * Reads from the data stream until a protocol line is found.
     * Lines read before it become the prefix.
     *
     * @param in the input stream
     * @return the protocol line
     * @throws IOException if reading fails or the stream ends before a protocol line
     */
    public static ProtocolLine read(InputStream in) throws IOException {
        // Each skipped line is stored with LINE_END appended. If the stream ends before a header
        // line appears, an IOException with strings[0] is thrown and the collected prefix is
        // dropped.
        Assert.notNull(in);
        StringBuffer prefix = new StringBuffer();
        String line;
        while ( ( line = ByteReader.readLine(in) ) != null
                 && !line.startsWith(HEADER_PREFIX) ) {
            prefix.append(line).append(LINE_END);
        }
        if ( line == null ) {
            throw new IOException(strings[0]);
        }
        return new ProtocolLine(prefix.toString(), line);
    }

    public ProtocolLine(String prefix,
                        String number,
                        String value,
                        String comment) {
        Assert.notNull(prefix);
        Assert.notNull(number);
        Assert.notNull(value);
        Assert.notNull(comment);
        this.prefix = prefix;
        this.number = number;
        this.value = value;
        this.comment = comment;
    }

    public ProtocolLine(String prefix,
                        String value,
                        String comment) {
        // Lines built this way always carry ALIAS_A as their number.
        this(prefix, ALIAS_A, value, comment);
    }

    public ProtocolLine(String prefix, String line) {
        Assert.notNull(prefix);
        Assert.notNull(line);
        // The line must start with HEADER_PREFIX. After that come the number, the value and an
        // optional comment, found by delimiter positions.
        Assert.isTrue(line.startsWith(HEADER_PREFIX), strings[4]);
        this.prefix = prefix;
        int firstSpace = line.indexOf(EMPTY);
        Assert.greater(firstSpace, 0l, strings[3]);
        int secondSpace = line.indexOf(EMPTY, firstSpace + 1);
        Assert.greater(secondSpace, 0l, strings[5]);
        // The value runs from just after the second delimiter up to the next space, or to the end
        // of the line when there is none. For a remainder "abc def ghi", the value is "abc" and
        // the comment is "def ghi".
        int thirdSpace = line.indexOf(SPACE, secondSpace + 1);
        number = line.substring(firstSpace + 1, secondSpace);
        value = line.substring(secondSpace + 1,
                thirdSpace > -1 ? thirdSpace : line.length());
        comment = (thirdSpace > -1)
                ? line.substring(thirdSpace + 1) : EMPTY;
        rendered = line;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNumber() {
        return number;
    }

    public String getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public String toString() {
        // Built only on first call. The comment and its leading space are added only when the
        // comment is non-empty.
        if ( rendered == null ) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(HEADER_PREFIX);
            buffer.append(number);
            buffer.append(EMPTY);
            buffer.append(value);
            if ( comment.length() > 0 ) {
                buffer.append(SPACE);
                buffer.append(comment);
            }
            rendered = buffer.toString();
        }
        return rendered;
    }

    /**
     * Equal numbers match. ALIAS_A and ALIAS_B also match each other in either order. A null
     * argument throws NullPointerException.
     */
    public boolean isCompatibleWith(ProtocolLine other) {
        if ( number.equals(other.number) ) return true;
        if ( number.equals(ALIAS_A) && other.number.equals(ALIAS_B) ) {
            return true;
        }
        if ( number.equals(ALIAS_B) && other.number.equals(ALIAS_A) ) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Hashes the number alone, the same field that compareTo and isCompatibleWith use.
        return number.hashCode();
    }

    public int compareTo(Object o) {
        ProtocolLine other = (ProtocolLine) o;
        // Numbers are compared as doubles, not as text. For example, "1.10" becomes 1.1, which
        // sorts before "1.9". A number that is not numeric throws NumberFormatException.
        return (Double.valueOf(number).compareTo(Double.valueOf(other.number)));
    }

    public void write(OutputStream out) throws IOException {
        Assert.notNull(out);
        // The prefix is written only when it is non-empty, and it gets one more LINE_END here. The
        // prefix and the line are converted to bytes with separate table entries, strings[2] and
        // strings[1].
        if ( prefix.length() > 0 ) {
            String line = new StringBuffer().append(prefix).append(LINE_END).toString();
            out.write(line.getBytes(strings[2]));
        }
        String line = new StringBuffer().append(toString()).append(LINE_END).toString();
        out.write(line.getBytes(strings[1]));
    }

    /**
     * Used both to spot header lines in read and as the opening text in toString.
     */
    private static final String HEADER_PREFIX = xorToString(toXorChars(""));
    private static final String EMPTY = "";
    private static final String SPACE = " ";
    private static final String LINE_END = xorToString(toXorChars(""));
    private static final String ALIAS_A = xorToString(toXorChars(""));
    private static final String ALIAS_B = xorToString(toXorChars(""));
    private static final String[] strings;

    static {
        // Index use: 0 is the end-of-stream message, 1 and 2 are byte conversions in write, and 3
        // to 5 are assertion messages.
        String[] decoded = new String[6];
        decoded[0] = xorToString(toXorChars(""));
        decoded[1] = xorToString(toXorChars(""));
        decoded[2] = xorToString(toXorChars(""));
        decoded[3] = xorToString(toXorChars(""));
        decoded[4] = xorToString(toXorChars(""));
        decoded[5] = xorToString(toXorChars(""));
        strings = decoded;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String input) {
        // For a one-character input, 0x46 is applied here and 0x29 at index 0 in xorToString.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        // Overwrites the given array and interns the result.
        char[] copy = chars;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // Example: index 6 gives 6 % 5 = 1 and key 0x21.
            switch (i % 5) {
                default: key = 0x46; break;
                case 1: key = 0x21; break;
                case 2: key = 0x61; break;
                case 3: key = 0x34; break;
                case 0: key = 0x29; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }
}
