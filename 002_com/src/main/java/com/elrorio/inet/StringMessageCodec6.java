/*
 * Textual codec for commands that carry a single string value. serialize writes the codec name and
 * then the value as two tokens. deserialize returns null unless the first token matches the name
 * case-insensitively, and otherwise wraps the second token in a StringCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public final class StringMessageCodec6 implements Codec2 {
    /**
     * Index 0 is passed to every token read and write, 1 is the description, 2 is the codec name,
     * and 3 is the class name loaded for the target class.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getTargetClass() {
        // Shares StringCommand's cached class field, so the class is loaded once for both.
        return StringCommand.cachedClass == null ? (StringCommand.cachedClass = StringCommand.loadClass(strings[3])) : StringCommand.cachedClass;
    }

    public String getDescription() {
        return strings[1];
    }

    public boolean isTextual() {
        return true;
    }

    public void serialize(Command event, OutputStream outputStream) throws IOException {
        StringCommand command = (StringCommand) event;
        MessageIO.writeToken(getName(), strings[0], false, false, outputStream);
        // The value is written as the second token, with the last flag true, unlike the name
        // token.
        MessageIO.writeToken(command.getValue(), strings[0], false, true, outputStream);
    }

    public Command deserialize(Session s, InputStream inputStream) throws IOException {

        String name = MessageIO.readToken(inputStream, false, strings[0]);

        // A mismatch returns null after the name token has been read, so the caller sees that this
        // codec does not apply.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }

        // The value token is read with true, mirroring the flag used when it was written.
        String value = MessageIO.readToken(inputStream, true, strings[0]);
        return new StringCommand(s, value);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 114;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("IGl.r".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
