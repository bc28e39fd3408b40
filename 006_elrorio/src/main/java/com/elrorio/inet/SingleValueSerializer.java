package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleValueSerializer implements Codec2 {
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        String string4 = "";
        strings = new String[]{SingleValueSerializer.xorDecode(SingleValueSerializer.toXorChars(string)),
                               SingleValueSerializer.xorDecode(SingleValueSerializer.toXorChars(string2)),
                               SingleValueSerializer.xorDecode(SingleValueSerializer.toXorChars(string3)),
                               SingleValueSerializer.xorDecode(SingleValueSerializer.toXorChars(string4))};
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return (StringEvent2.cachedClass == null) ? (StringEvent2.cachedClass = StringEvent2.loadClass(strings[0])) : StringEvent2.cachedClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        StringEvent2 event = (StringEvent2)command;
        MessageIO.writeToken(getName(), strings[1], false, false, out);
        MessageIO.writeToken(event.getValue(), strings[1], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String str = MessageIO.readToken(in, false, strings[1]);
        if (!str.equalsIgnoreCase(getName())) {
            return null;
        }
        String value = MessageIO.readToken(in, true, strings[1]);
        return new StringEvent2(session, value);
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^32);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ "km\u000b\u001e ".charAt(i%5));
        }
        return new String(chars).intern();
    }
}
