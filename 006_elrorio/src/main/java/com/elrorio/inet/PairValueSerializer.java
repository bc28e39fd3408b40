/*
 * Converts a PairEvent to and from a token stream. write emits the codec name, then the primary
 * value only when it is a valid string, then the secondary value. read checks that the first token
 * matches the name, ignoring case, and rebuilds the event from up to two following values.
 * isEnabled always returns false, and every token uses the same strings[3] argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairValueSerializer implements Codec2 {
    private static final String empty = "";
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        String string4 = "";
        strings = new String[]{PairValueSerializer.xorDecode(PairValueSerializer.toXorChars(string)),
                               PairValueSerializer.xorDecode(PairValueSerializer.toXorChars(string2)),
                               PairValueSerializer.xorDecode(PairValueSerializer.toXorChars(string3)),
                               PairValueSerializer.xorDecode(PairValueSerializer.toXorChars(string4))};
    }

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        // The class is cached in PairEvent.cachedClass, a field any other code using PairEvent
        // also shares.
        return (PairEvent.cachedClass == null) ? (PairEvent.cachedClass = PairEvent.loadClass(strings[2])) : PairEvent.cachedClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        PairEvent event = (PairEvent)command;
        // The name token passes false as the fourth writeToken flag, while the value tokens pass
        // true.
        MessageIO.writeToken(getName(), strings[3], false, false, out);

        String prefix = event.getPrimary();

        // Because an invalid primary is skipped, a written event carries either one value or two,
        // and read must handle both forms.
        if (StringTools.isValidString(prefix)) {
            MessageIO.writeToken(empty + prefix, strings[3], false, true, out);
        }
        MessageIO.writeToken(event.getSecondary(), strings[3], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String str = MessageIO.readToken(in, false, strings[3]);
        if (!str.equalsIgnoreCase(getName())) {
            // Returns null rather than throwing when the leading token differs from getName by
            // more than case.
            return null;
        }
        String value1 = MessageIO.readValue(in, strings[3]);
        String value2 = MessageIO.readValue(in, strings[3]);
        // Null values from readValue are replaced by the empty field in both branches, so the
        // event never receives a null string.
        if ((value1 != null) && (value1.startsWith(empty))) {
            return new PairEvent(session, value2 != null ? value2 : empty, value1);
        }
        return new PairEvent(session, value1 != null ? value1 : empty, empty);
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^81);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ "AzJ_Q".charAt(i%5));
        }
        return new String(chars).intern();
    }
}
