/*
 * Holds a single int version and moves it to and from a byte stream. readFrom starts at the int,
 * whereas writeTo puts the type byte before it, so the two are not mirror images. Visitors receive
 * the message through accept, and toString prefixes the version with a table label.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionMessage extends Message {

    /**
     * Passed to the Message constructor by every instance, whatever version value is given.
     */
    public static final int CURRENT_VERSION = 1;

    private final int version;

    private static final String LABEL = decode(prepareChars(""));

    public static Message readFrom(InputStream is) throws IOException {
        // No range check is done, so any int the stream yields becomes the version.
        int version = UnsignedInt.readInt(is);
        return new VersionMessage(version);
    }

    public VersionMessage(int version) {
        super(CURRENT_VERSION);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void writeTo(OutputStream os) throws IOException {
        Assert.notNull(os);
        UnsignedByte.writeByte(type, os);
        // The version follows directly after the type byte.
        UnsignedInt.writeInt(version, os);
    }

    public Message accept(Visitor visitor) throws IOException {
        Assert.notNull(visitor);
        // Returns the visitor's result unchanged.
        return visitor.visit(this);
    }

    public String toString() {
        return LABEL + version;
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 3 uses the case 3
        // key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
