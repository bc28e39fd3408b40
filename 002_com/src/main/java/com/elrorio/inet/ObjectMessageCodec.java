/*
 * Binary codec for object commands that carry a host and port target. serialize writes the codec
 * name, then the formatted target, as two tokens. deserialize reads the name token and returns
 * null when it does not match case-insensitively. Otherwise it reads the second token and parses
 * it back into a target.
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
public final class ObjectMessageCodec implements Codec2 {
    /**
     * Index 0 is the codec name, 1 is passed to every token read and write, 2 is the class name
     * loaded for the target class, and 3 is the description.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getTargetClass() {
        // Shares ObjectCommand's cached class field, so the class is loaded once for both.
        return ObjectCommand.cachedClass == null ? (ObjectCommand.cachedClass = ObjectCommand.loadClass(strings[2])) : ObjectCommand.cachedClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isTextual() {
        return false;
    }

    public void serialize(Command event, OutputStream outputStream) throws IOException {
        ObjectCommand objectEvent = (ObjectCommand) event;
        // The two writes differ only in the last flag: false for the name token and true for the
        // target token.
        MessageIO.writeToken(getName(), strings[1], false, false, outputStream);
        MessageIO.writeToken(HostPortCodec.format(objectEvent.getTarget()), strings[1], false, true, outputStream);
    }

    public Command deserialize(Session s, InputStream inputStream) throws IOException {
        String name = MessageIO.readToken(inputStream, false, strings[1]);

        // Returns null when the name does not match. By then the name token has already been
        // consumed from the stream.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }

        // The true flag here matches the true flag used when the target token is written.
        String targetDescriptor = MessageIO.readToken(inputStream, true, strings[1]);
        HostPort target = HostPortCodec.parse(targetDescriptor);

        return new ObjectCommand(s, target);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("}\u0019n\u0013O".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
