/*
 * A Codec2 for DatedEvent. write emits a keyword, an optional formatted date and the event value
 * as separate tokens. read takes the keyword and then two more tokens. It tries to parse the first
 * token as a date using two patterns in turn; when neither matches, it joins the two tokens back
 * into one text. Delimiters, name, code, class name and date patterns all come from the static
 * string table, and isEnabled reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedNameFormat implements Codec2 {

    private static final String[] strings;

    static {
        String[] chars = {"", "", "", "", "", ""};
        strings = new String[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            strings[i] = decryptString(toXorChars(chars[i]));
        }
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // The event class is loaded by name on first use and cached in DatedEvent's static field
        // for later calls.
        return DatedEvent.classRef == null
                ? (DatedEvent.classRef = DatedEvent.loadClass(strings[3])) : DatedEvent.classRef;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // A command that is not a DatedEvent fails this cast with ClassCastException.
        DatedEvent event = (DatedEvent) command;
        MessageIO.writeToken(getName(), strings[0], false, false, out);
        String date = event.formatDate();
        // When formatDate returns null the date token is left out, so the stream holds only the
        // keyword and the value.
        if ((date != null)) {
            MessageIO.writeToken(date, strings[0], false, true, out);
        }
        MessageIO.writeToken(event.getValue(), strings[0], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String keyword = MessageIO.readToken(in, false, strings[0]);
        // The keyword match ignores case; on a mismatch null is returned and the remaining tokens
        // stay unread.
        if (!keyword.equalsIgnoreCase(getName())) {
            return null;
        }
        String timestamp = MessageIO.readToken(in, false, strings[0]);
        String payload = MessageIO.readToken(in, true, strings[0]);
        // With only one token after the keyword, that token becomes the event text and the date is
        // null; for example "hello" alone gives text "hello" and no date.
        if (payload == null) {
            return new DatedEvent(session, timestamp, null);
        }
        // A payload token with no preceding token is rejected.
        if ((timestamp == null)) {
            throw new IllegalArgumentException();
        }
        Date datetime = parseDate(timestamp);
        // If the first token parses as a date, it is consumed as the date and the text is just the
        // payload. Otherwise it is part of the text, rejoined with a single space: "hello" and
        // "world" give "hello world" with a null date.
        if ((datetime != null)) {
            timestamp = payload;
        } else {
            timestamp = (new StringBuffer())
                    .append(timestamp)
                    .append(' ')
                    .append(payload)
                    .toString();
        }
        return new DatedEvent(session, timestamp, datetime);
    }

    private Date parseDate(String value) {
        Date result;
        try {
            // The first pattern is tried and then the second. A new SimpleDateFormat is created on
            // each call, so no formatter is shared between threads; SimpleDateFormat is not
            // thread-safe.
            result = (new SimpleDateFormat(strings[5])).parse(value);
        } catch (ParseException pe) {
            try {
                result = (new SimpleDateFormat(strings[4])).parse(value);
            } catch (ParseException pe1) {
                // Null tells read that neither pattern matched.
                result = null;
            }
        }
        return result;
    }

    /**
     * Only a one-character input has its char XORed, with 83; other lengths are returned as a
     * copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 83;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5 (indexes 2 and 3 share a
     * key value); the result is interned.
     */
    private static final String decryptString(char[] chars) {
        int length = chars.length;
        char[] chars1 = chars;
        int i = 0;
        while ((length = length) > i) {
            label0:
            {
                int j = i % 5;
                switch ((j)) {
                    case (0):
                        int k = 64;
                        chars1[i] ^= (char) k;
                        break;
                    case (1):
                        k = 14;
                        chars1[i] ^= (char) k;
                        break;
                    case (2):
                        k = 101;
                        chars1[i] ^= (char) k;
                        break;
                    case (3):
                        k = 101;
                        chars1[i] ^= (char) k;
                        break;
                    default:
                        k = 83;
                        chars1[i] ^= (char) k;

                }
            }
            i++;
        }
        return new String(chars1).intern();
    }
}
