package com.elrorio.inet;

import com.elrorio.inet.s.Codec2;
import com.elrorio.inet.s.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedStringFormat implements Codec2{
    public String getKeyword() {
        return strings[3];
    }

    public Class getCommandClass() {

        return com.elrorio.inet.DatedStringParameter.eventClass == null ? com.elrorio.inet.DatedStringParameter.eventClass = DatedStringParameter.loadClass(strings[2]) : com.elrorio.inet.DatedStringParameter.eventClass;
    }

    public String getDescription() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command commandbase, OutputStream outputstream) throws IOException {
        DatedStringParameter datedstringparameter = (DatedStringParameter) commandbase;
        MessageIO.writeField(getKeyword(), strings[0], false, false, outputstream);

        MessageIO.writeField(datedstringparameter.formatDate(), strings[0], false, true, outputstream);

        MessageIO.writeField(datedstringparameter.getLabel(), strings[0], false, true, outputstream);
    }

    public Command read(Session session, InputStream inputstream) throws IOException {

        if (!MessageIO.readField(inputstream, false, strings[0]).equalsIgnoreCase(getKeyword()))
            return null;
        Date date = parseDate(MessageIO.readField(inputstream, false, strings[0]));
        String s = MessageIO.readField(inputstream, true, strings[0]);
        return new DatedStringParameter(session, date, s);
    }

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

    return new String(buffer).intern();
}
}
