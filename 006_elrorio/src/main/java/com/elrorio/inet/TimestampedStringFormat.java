/*
 * Codec for DatedStringParameter commands. write emits three tokens: the name, the formatted date
 * and the label. read checks the name, parses the date token with one of two SimpleDateFormat
 * patterns, and reads the rest as the label. getType looks up the command class on first use and
 * caches it in DatedStringParameter.eventClass.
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

public final class TimestampedStringFormat implements Codec2{
    public String getName() {
        return strings[3];
    }

    public Class getType() {

        // Only the first call does the lookup by name; after that the Class stored in
        // DatedStringParameter.eventClass is returned.
        return com.elrorio.inet.DatedStringParameter.eventClass == null ? com.elrorio.inet.DatedStringParameter.eventClass = DatedStringParameter.loadClass(strings[2]) : com.elrorio.inet.DatedStringParameter.eventClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command commandbase, OutputStream outputstream) throws IOException {
        // The cast accepts only DatedStringParameter commands; anything else throws
        // ClassCastException.
        DatedStringParameter datedstringparameter = (DatedStringParameter) commandbase;
        MessageIO.writeToken(getName(), strings[0], false, false, outputstream);

        // The tokens go out as name, date, label, which is the order read consumes them.
        MessageIO.writeToken(datedstringparameter.formatDate(), strings[0], false, true, outputstream);

        MessageIO.writeToken(datedstringparameter.getLabel(), strings[0], false, true, outputstream);
    }

    public Command read(Session session, InputStream inputstream) throws IOException {

        // Returns null, after consuming the token, when the name belongs to another command; the
        // comparison ignores case.
        if (!MessageIO.readToken(inputstream, false, strings[0]).equalsIgnoreCase(getName()))
            return null;
        // The date token is read with the flag false and the trailing label with true.
        Date date = parseDate(MessageIO.readToken(inputstream, false, strings[0]));
        String s = MessageIO.readToken(inputstream, true, strings[0]);
        return new DatedStringParameter(session, date, s);
    }

    /**
     * The strings[5] pattern is tried first and the strings[4] pattern second.
     * SimpleDateFormat.parse(String) starts at the beginning and ignores trailing text, so a token
     * only needs a parsable prefix. A new formatter is created on each call.
     */
    private Date parseDate(String s) throws IOException {
        try {
            SimpleDateFormat simpledateformat = new SimpleDateFormat(strings[5]);
            return simpledateformat.parse(s);
        } catch (ParseException parseexception) {
            try {
                SimpleDateFormat simpledateformat1 = new SimpleDateFormat(strings[4]);
                return simpledateformat1.parse(s);
            } catch (ParseException parseexception1) {

            }
        }
        // Reached only when neither pattern parses, so read can build a DatedStringParameter with
        // a null date instead of failing.
        return null;
    }




private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))};

private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 33;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 17;
           break;
       case 1:
           key = 125;
           break;
       case 2:
           key = 85;
           break;
       case 3:
           key = 90;
           break;
       default:
           key = 33;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    // Interning lets equal results share one String instance.
    return new String(buffer).intern();
}
}
