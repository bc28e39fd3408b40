/*
 * Encodes and decodes a ShellRequest2, which travels as nothing but its name token. write asserts
 * that the command's class is exactly the target type and then writes the name. read returns a new
 * ShellRequest2 when the token equals the name ignoring case, and null otherwise. isEnabled always
 * returns false. The resolved class is cached in ShellRequest2's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamTypeFactory implements Codec2 {

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // Uses ShellRequest2's static field as the cache, so the class is looked up at most once
        // across both classes.
        return ShellRequest2.loadedClass == null ? (ShellRequest2.loadedClass = ShellRequest2.loadClass(strings[2])) : ShellRequest2.loadedClass;
    }

    public String getCode() {
        return strings[4];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        // Commands of any other runtime class, subclasses included, fail this assertion before
        // anything is written.
        Assert.areEqual(command.getClass(), getType(), strings[1]);
        MessageIO.writeToken(getName(), strings[0], false, false, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        final String name = MessageIO.readToken(stream, false, strings[0]);
        final boolean isValid = name.equalsIgnoreCase(getName());
        // A mismatched token returns null instead of throwing; the comparison ignores case.
        return isValid ? new ShellRequest2(session) : null;
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

    };

    /**
     * Only a one-character input is masked here.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5, so indices 1 and 6 share a
     * key; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
