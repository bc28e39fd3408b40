/*
 * A Codec2 that writes and reads a ValueEvent as two tokens: a keyword equal to getName, then a
 * host-and-port payload turned into text by HostPortCodec. write emits the keyword and then the
 * payload, and read expects them in that order. When the first token is not the keyword, read
 * returns null. Token delimiters, the name, the code and the event class name all come from the
 * static string table. isEnabled always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedCommandFormat implements Codec2 {

    private static final String[] strings;

    static {
        String[] chars = {
                "", "", "", ""
        };
        strings = new String[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            strings[i] = decryptString(toXorChars(chars[i]));
        }
    }

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The event class is looked up by name on first use and cached in ValueEvent's static
        // field; later calls return the cached Class.
        return ValueEvent.cachedClass == null
                ? (ValueEvent.cachedClass = ValueEvent.loadClass(strings[0])) : ValueEvent.cachedClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // A command of any other type fails this cast with ClassCastException.
        ValueEvent event = (ValueEvent) command;
        // The keyword is written with the last flag false and the payload with it true; read
        // mirrors this by passing true only when it reads the payload token.
        MessageIO.writeToken(getName(), strings[2], false, false, out);
        String payload = HostPortCodec.encode(event.getPayload());
        MessageIO.writeToken(payload, strings[2], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String keyword = MessageIO.readToken(in, false, strings[2]);
        // The keyword match ignores case; on a mismatch null is returned and the payload token is
        // left unread in the stream.
        if (!keyword.equalsIgnoreCase(getName())) {
            return null;
        }
        // The payload token goes back through HostPortCodec, the inverse of the encoding used in
        // write.
        HostPort payload = HostPortCodec.decode(MessageIO.readToken(in, true, strings[2]));
        return new ValueEvent(session, payload);
    }

    /**
     * Only a one-character input has its char XORed, with 106; other lengths are returned
     * unchanged as a copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 106;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5; the result is interned.
     */
    private static final String decryptString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 119;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 8;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 2;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 27;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 106;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
