/*
 * Codec2 that writes and reads a DatedEvent as three delimited tokens: the type name, the date
 * text and the value. read compares the first token with the type name, ignoring case, and returns
 * null if they differ. Otherwise it parses the date with two patterns in turn and builds a new
 * DatedEvent for the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateRecordSerializer implements Codec2 {

    private static final String strings[];

    static {
        String decoded[] = new String[6];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public String getTypeName() {
        return strings[1];
    }

    public Class getRecordClass() {
        // The class is loaded once and cached in a static field of DatedEvent.
        return DatedEvent.loadedClass != null ? DatedEvent.loadedClass : (DatedEvent.loadedClass = DatedEvent.loadClass(strings[4]));
    }

    public String getTag() {
        return strings[0];
    }

    public boolean isPersistent() {
        return true;
    }

    public void write(Command request, OutputStream out) throws IOException {
        // Any command that is not a DatedEvent fails this cast with ClassCastException.
        DatedEvent event = (DatedEvent) request;
        // The type name is written with the last flag false, and the date and value with it true;
        // read consumes them in this same order.
        MessageIO.writeToken(getTypeName(), strings[5], false, false, out);
        MessageIO.writeToken(event.getDateString(), strings[5], false, true, out);
        MessageIO.writeToken(event.getValue(), strings[5], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String command = MessageIO.readToken(in, false, strings[5]);
        if (!command.equalsIgnoreCase(getTypeName()))
            return null;
        // A date that matches neither pattern gives a DatedEvent with a null date rather than an
        // error.
        Date date = parseDate(MessageIO.readToken(in, false, strings[5]));
        // Only this last token is read with the first flag set to true.
        String value = MessageIO.readToken(in, true, strings[5]);
        return new DatedEvent(session, date, value);
    }

    // Tries two date patterns in turn; returns null if neither matches.
    private Date parseDate(String dateString) throws IOException {
        try {
            // A new SimpleDateFormat is made on each call, because its instances keep mutable
            // state while parsing.
            SimpleDateFormat primaryFormat = new SimpleDateFormat(strings[2]);
            return primaryFormat.parse(dateString);
        } catch (ParseException e) {
            try {
                SimpleDateFormat fallbackFormat = new SimpleDateFormat(strings[3]);
                return fallbackFormat.parse(dateString);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 36;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 39 : 26 : i % 5 <= 2 ? 89 : i % 5 != 3 ? 36 : 62;
        return (new String(chars)).intern();
    }
}
