/*
 * Codec that writes and reads ShellRequest commands as tokens separated by strings[2]. write emits
 * the name token followed by the request's primary and secondary arguments. read takes two tokens,
 * joins them with a space and compares the result with getName ignoring case, and only then reads
 * the two values. getType resolves the ShellRequest class once and caches it in
 * ShellRequest.loadedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectSerializer implements Codec2 {
    public String getName() {
        return strings[1];
    }

    public Class getType() {
        // The class is loaded by name on the first call; later calls return the cached reference.
        // There is no synchronization, so concurrent first calls may each load it.
        return ShellRequest.loadedClass == null ? (ShellRequest.loadedClass = ShellRequest.loadClass(strings[3])) : ShellRequest.loadedClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        // Any command that is not a ShellRequest throws ClassCastException here.
        ShellRequest request = (ShellRequest)command;
        // The name is written with both flags false, while the two arguments are written with both
        // flags true.
        MessageIO.writeToken(getName(), strings[2], false, false, outputStream);
        MessageIO.writeToken(request.getPrimaryArgument(), strings[2], true, true, outputStream);
        MessageIO.writeToken(request.getSecondaryArgument(), strings[2], true, true, outputStream);
    }

    public Command read(Session session, InputStream inputStream) throws IOException {
        // The name is read as two tokens joined by one space, so the comparison below can only
        // succeed when getName is two words separated by a single space.
        String type = MessageIO.readToken(inputStream, false, strings[2]) + ' ' + MessageIO.readToken(inputStream, false, strings[2]);

        if (!type.equalsIgnoreCase(getName())) {
            // On a mismatch it returns null without reading the two values, leaving them in the
            // stream.
            return null;
        }

        String primary = MessageIO.readValue(inputStream, strings[2]);
        String secondary = MessageIO.readValue(inputStream, strings[2]);

        return new ShellRequest(session, primary, secondary);
    }

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 16; break;
                case 1: key = 66; break;
                case 2: key = 12; break;
                case 3: key = 125; break;
                default: key = 51; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
