/*
 * Encodes and decodes a MarkerEvent, a command that carries nothing on the wire but its name.
 * write checks the command's exact class and then writes the name as one token. read reads one
 * token and returns a new MarkerEvent if the token matches the name ignoring case, or null
 * otherwise. The codec always reports itself enabled. getType resolves the class lazily and stores
 * it in MarkerEvent's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SecureStreamTypeFactory implements Codec2 {

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Shares its cache with MarkerEvent, so whichever side resolves the class first fills it
        // for both.
        return MarkerEvent.classRef == null ? (MarkerEvent.classRef = MarkerEvent.loadClass(strings[0])) : MarkerEvent.classRef;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        // Requires an exact class match, so a subclass of the target type is rejected as well.
        Assert.areEqual(command.getClass(), getType(), strings[4]);
        MessageIO.writeToken(getName(), strings[1], false, false, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        final String name = MessageIO.readToken(stream, false, strings[1]);
        // A token that does not match yields null rather than an exception; the comparison ignores
        // case.
        final boolean isValid = name.equalsIgnoreCase(getName());
        return isValid ? new MarkerEvent(session) : null;
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

    };

    /**
     * Only a one-character input is masked before decoding.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key for its index mod 5; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
