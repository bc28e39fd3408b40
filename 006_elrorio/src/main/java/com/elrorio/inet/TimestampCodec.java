/*
 * Codec for DatedCommand, written as three tokens: the command name, a formatted date and a label.
 * read checks the name, parses the date against two patterns in turn and builds the command. A
 * date that matches neither pattern reaches DatedCommand as null and causes no error. The handled
 * class is resolved by name and cached in DatedCommand's handlerClass field.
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

public final class TimestampCodec implements Codec2 {

    public TimestampCodec() {
        super();
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return (DatedCommand.handlerClass == null) ? (DatedCommand.handlerClass = DatedCommand.loadClass(strings[0])) : DatedCommand.handlerClass;
    }

    public String getCode() {
        return strings[5];
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Write order must match read: name, then date, then label. Only the date and the label are
     * written with the flag set.
     */
    public void write(Command c, OutputStream output) throws IOException {
        DatedCommand cmd = (DatedCommand) c;
        MessageIO.writeToken(getName(), strings[1], false, false, output);
        MessageIO.writeToken(cmd.formatDate(), strings[1], false, true, output);
        MessageIO.writeToken(cmd.getLabel(), strings[1], false, true, output);
    }

    public Command read(Session messageBinding, InputStream input) throws IOException {
        boolean commandDiscriminatorIsOk = MessageIO.readToken(input, false, strings[1]).equalsIgnoreCase(getName());
        if (!commandDiscriminatorIsOk) {
            return null;
        }
        Date date = parseDate(MessageIO.readToken(input, false, strings[1]));
        String label = MessageIO.readToken(input, true, strings[1]);
        return new DatedCommand(messageBinding, date, label);
    }

    // Tries the primary date pattern, then the fallback; null if neither matches.
    private Date parseDate(String str) throws IOException {
        // Each attempt builds a new SimpleDateFormat, so no formatter instance is shared between
        // calls. parse(String) starts at the beginning of the text and may ignore trailing
        // characters, so the first pattern that matches a prefix is the one used.
        Date date;
        try {
            date = new SimpleDateFormat(strings[4]).parse(str);
        } catch (ParseException e) {
            try {
                date = new SimpleDateFormat(strings[3]).parse(str);
            } catch (ParseException e2) {
                date = null;
            }
        }
        return date;
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 5;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 57 : (i % 5 == 1) ? 6 : (i % 5 == 2) ? 118 : (i % 5 == 3) ? 19 : 5));
        return new String(a).intern();
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

}
