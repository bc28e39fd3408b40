/*
 * A Codec2 for NoArgCommand that puts only its own name on the wire. write checks that the
 * command's exact class equals getType, then writes the name through StringCodec. read reads a
 * string and returns a new NoArgCommand when it matches the name regardless of case, and null
 * otherwise. The type is looked up lazily and cached in NoArgCommand.cachedClass, and the codec
 * reports itself as secure.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SecureCodecFactory implements Codec2 {

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // On the first call the class is loaded by name through NoArgCommand.loadClass and stored
        // in the static cache; later calls reuse it.
        return NoArgCommand.cachedClass != null ? NoArgCommand.cachedClass : (NoArgCommand.cachedClass = NoArgCommand.loadClass(strings[2]));
    }

    public String getDescription() {
        return strings[4];
    }

    public boolean isSecure() {
        return true;
    }

    public void write(
            Command command,
            OutputStream output)
            throws IOException {

        // Equality of exact classes means a subclass of the expected type is rejected too.
        Assert.areEqual(command.getClass(), getType(), strings[1]);
        // Passes strings[0] and both false flags; read uses the same strings[0] and false, so
        // writer and reader agree on the format.
        StringCodec.write(
                getName(),
                strings[0],
                false,
                false,
                output);
    }

    public Command read(
            Session session,
            InputStream input)
            throws IOException {

        String name = StringCodec.read(
                input, false,
                strings[0]);
        // A different name yields null rather than an exception.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new NoArgCommand(session);
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] decodeChars(String s) {
        // Only single-character input is XORed here; any other length goes on to decodeString
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5 before the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialization; the methods above read entries by fixed index.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
