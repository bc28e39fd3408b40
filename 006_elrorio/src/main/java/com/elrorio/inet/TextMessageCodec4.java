/*
 * Codec2 for StringMessage that writes two tokens, the codec name and the message value, through
 * MessageIO using strings[0], with only the last flag differing. read returns null when the first
 * token is not the name ignoring case; otherwise it reads the value and builds a StringMessage
 * bound to the given session. getType loads the class by name on first use and stores it in
 * StringMessage.classRef.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec4 implements Codec2 {
    public String getName() {
        return strings[1];
    }

    public Class getType() {
        // The cache is a field of StringMessage, so a Class stored there by any code is reused
        // here without another lookup.
        return StringMessage.classRef == null ? (StringMessage.classRef = StringMessage.loadClass(strings[3])) : StringMessage.classRef;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream os) throws IOException {
        // Passing any command other than a StringMessage throws ClassCastException before the
        // stream is touched.
        StringMessage message = (StringMessage)command;
        MessageIO.writeToken(getName(), strings[0], false, false, os);
        MessageIO.writeToken(message.getValue(), strings[0], false, true, os);
    }

    public Command read(Session binder, InputStream is) throws IOException {
        // A mismatching name has still been read from the stream when null comes back.
        if (!MessageIO.readToken(is, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }
        // The flag is true here, matching the true flag written with the value.
        String value = MessageIO.readToken(is, true, strings[0]);
        return new StringMessage(binder, value);
    }

    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final static String[] strings = {unmask(maskedChars("")), unmask(maskedChars("")),
            unmask(maskedChars("")),
            unmask(maskedChars(""))};
}
