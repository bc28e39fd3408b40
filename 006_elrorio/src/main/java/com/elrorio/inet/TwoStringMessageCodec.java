/*
 * Codec2 for StringPairMessage: write sends the codec name and both strings, each through
 * MessageIO.writeToken with strings[0] and both flags the same, false then true. read returns null
 * unless the first token equals the name ignoring case, then reads two values with
 * MessageIO.readValue and builds the message bound to the given session. getType loads the class
 * by name once and caches it in StringPairMessage.classRef.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TwoStringMessageCodec implements Codec2 {
    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The cached Class lives in StringPairMessage, so every user of that field shares one
        // lookup.
        return StringPairMessage.classRef == null ? (StringPairMessage.classRef = StringPairMessage.loadClass(strings[1])) : StringPairMessage.classRef;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream os) throws IOException {
        // A command of another type fails here with ClassCastException before anything is written.
        StringPairMessage message = (StringPairMessage)command;

        // Unlike the single-value codecs, the name token is also written with the last flag set to
        // true.
        MessageIO.writeToken(getName(), strings[0], false, true, os);
        MessageIO.writeToken(message.getFirst(), strings[0], false, true, os);
        MessageIO.writeToken(message.getSecond(), strings[0], false, true, os);
    }

    public Command read(Session binder, InputStream is) throws IOException {
        // The token is consumed even on a mismatch, so after a null return the stream already
        // points past it.
        if (!MessageIO.readToken(is, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }
        String first = MessageIO.readValue(is, strings[0]);
        String second = MessageIO.readValue(is, strings[0]);
        // Null results from readValue become "", so the built message never holds a null part.
        return new StringPairMessage(binder, first == null ? "" : first, second == null ? "" : second);
    }

    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final static String[] strings = {unmask(maskedChars("")),
            unmask(maskedChars("")),
            unmask(maskedChars("")),
            unmask(maskedChars(""))};
}
