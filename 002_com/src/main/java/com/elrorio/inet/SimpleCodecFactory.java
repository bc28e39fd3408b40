/*
 * A Codec2 for ListEvent, with the same wire form as the secure codec but its own name and
 * isSecure returning false. write checks that the command's exact class equals getType, then
 * writes only getName through StringCodec. read returns a new ListEvent when the string read
 * matches the name regardless of case, and null otherwise. The type is loaded lazily and cached in
 * ListEvent.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleCodecFactory
        implements Codec2 {

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // Loads the class by name through ListEvent.loadClass on first use and stores it in the
        // shared static cache.
        return ListEvent.cachedClass != null ? ListEvent.cachedClass : (ListEvent.cachedClass = ListEvent.loadClass(strings[1]));
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean isSecure() {
        return false;
    }

    public void write(Command command,
                      OutputStream output)
            throws IOException {

        // Exact class equality: a subclass of ListEvent fails this assertion with strings[4].
        Assert.areEqual(command.getClass(), getType(), strings[4]);
        // strings[3] and the two false flags match what read passes, so written names can be read
        // back.
        StringCodec.write(getName(), strings[3], false, false, output);
    }

    public Command read(Session session,
                        InputStream input)
            throws IOException {

        String name = StringCodec.read(
                input, false, strings[3]);
        // A name that does not match gives null instead of an exception.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new ListEvent(session);
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] decodeChars(String s) {
        // A single-character input has its char XORed with a fixed value; other lengths are left
        // as they are.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialization; entries are read by fixed index.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
