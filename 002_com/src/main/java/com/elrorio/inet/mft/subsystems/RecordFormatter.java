/*
 * Builds the text form of a LogEntry in one StringBuffer. The fixed order is '<code>', then the
 * timestamp from a TransferWorkflow date format and an optional note, then an optional source with
 * bracketed index and ": ", and finally the message text. LogEntry.write depends on the text
 * coming last.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.ftp2.TransferWorkflow;

import java.text.DateFormat;
import java.util.Date;

class RecordFormatter {
    private final DateFormat dateFormat = new TransferWorkflow();
    private static final String messageSuffix = decodeString(xorChars(""));

    public String format(LogEntry entry) {
        String text = entry.getText();
        // Starts with room for the text alone; the buffer grows as the header is added.
        StringBuffer buffer = new StringBuffer(text.length());
        appendIndex(entry.getCode(), buffer);
        appendTimestamp(entry.getTimestamp(), entry.getNote(), buffer);
        appendPrefix(entry.getSource(), entry.getSourceIndex(), text, buffer);
        return buffer.toString();
    }

    protected StringBuffer appendIndex(int code, StringBuffer buffer) {
        // Example: code 11 becomes "<11>" with no space before the timestamp.
        return buffer.append('<').append(code).append('>');
    }

    protected StringBuffer appendTimestamp(Date date, String note, StringBuffer buffer) {
        buffer.append(dateFormat.format(date)).append(' ');
        // A null note adds nothing; otherwise the note and one space follow the timestamp.
        if (note != null) {
            buffer.append(note).append(' ');
        }
        return buffer;
    }

    protected StringBuffer appendPrefix(String source, Integer sourceIndex, String text, StringBuffer buffer) {
        // A null or empty source skips the whole prefix, sourceIndex included. Example: source
        // "ftp" with index 4 gives "ftp[4]: ".
        if ((source != null) && (source.length() > 0)) {
            checkLettersAndDigits(source);
            buffer.append(source);
            if (sourceIndex != null) {
                buffer.append('[').append(sourceIndex).append(']');
            }
            buffer.append(':').append(' ');
        }
        return buffer.append(text);
    }

    /**
     * Throws IllegalArgumentException with the source followed by messageSuffix on a character
     * that is not a letter or digit. When the shared debugFlag is nonzero the loop stops after the
     * first character.
     */
    private void checkLettersAndDigits(String s) {
        int flag = ServiceBindingDescriptor.debugFlag;
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        for (int i = 0; i < chars.length; i++) {
            if (!Character.isLetterOrDigit(chars[i]))
                throw new IllegalArgumentException(s + messageSuffix);
            if (flag != 0)
                break;
        }
    }

    /**
     * A one-character input is XORed with '0'; other lengths pass through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            char c2 = c[0];
            char c3 = (char)('0' ^ c2);
            c[n] = c3;
        }
        return c;
    }

    /**
     * Each position is XORed with a key chosen by getXorKey, repeating every five positions, and
     * the result is interned.
     */
    private static String decodeString(char[] c) {
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            char[] cArray = c;
            int n = i;
            char c2 = cArray[n];
            char c3 = (char)(c2 ^ (int)getXorKey(i));
            cArray[n] = c3;
        }
        return new String(c).intern();
    }

    /**
     * Positions 0 to 3 of each group of five have their own key; position 4 uses the default.
     */
    private static char getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return 'Y';
            }
            case 1: {
                return 'L';
            }
            case 2: {
                return ']';
            }
            case 3: {
                return '\u0013';
            }
        }
        return '0';
    }
}
