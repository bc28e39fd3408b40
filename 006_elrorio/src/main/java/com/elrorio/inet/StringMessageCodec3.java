/*
 * Codec2 for StringArgumentMessage. write emits the codec name and then the message value through
 * MessageIO, passing strings[0] each time and differing only in the last flag. read takes one
 * token, returns null unless it equals the name ignoring case, then reads the value and builds a
 * new message bound to the given session. getType loads the message class by name on first use and
 * caches it in StringArgumentMessage.classRef.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec3 implements Codec2 {
    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // The cache field belongs to StringArgumentMessage, so any other code using that field
        // sees the Class loaded here, and vice versa.
        return StringArgumentMessage.classRef == null ? (StringArgumentMessage.classRef = StringArgumentMessage.loadClass(strings[2])) : StringArgumentMessage.classRef;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream os) throws IOException {
        // A command of another type fails here with ClassCastException before anything is written.
        StringArgumentMessage message = (StringArgumentMessage)command;
        MessageIO.writeToken(getName(), strings[0], false, false, os);
        MessageIO.writeToken(message.getValue(), strings[0], false, true, os);
    }

    public Command read(Session binder, InputStream is) throws IOException {
        // The name token is consumed even when it does not match, so the stream has already moved
        // on when null is returned.
        if (!MessageIO.readToken(is, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        }
        // The value is read with the flag set to true, unlike the name read above, which mirrors
        // the true flag used for the value in write.
        String value = MessageIO.readToken(is, true, strings[0]);
        return new StringArgumentMessage(binder, value);
    }

    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final static String[] strings = {unmask(maskedChars("")),
            unmask(maskedChars("")),
            unmask(maskedChars("")), unmask(maskedChars(""))};
}
