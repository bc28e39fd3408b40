/*
 * Holds a message with code 21 and no payload: both readFrom variants only check their argument
 * for null and return a new instance without reading from it.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.PacketReader;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class NoneAuthMessage extends AbstractMessage {
    public static final int MESSAGE_CODE = 21;
    /**
     * Computed once when the class loads, and toString returns this same interned string every
     * time.
     */
    private static final String decodedName = xorDecode(toXorChars(""));

    /**
     * Consumes no bytes, so the stream position is unchanged for whatever reads next.
     */
    public static NoneAuthMessage readFrom(InputStream in) {
        Assert.notNull(in);
        return new NoneAuthMessage();
    }

    public static AbstractMessage readFrom(PacketReader reader) {
        Assert.notNull(reader);
        return new NoneAuthMessage();
    }

    public NoneAuthMessage() {
        super(21);
    }

    public String toString() {
        return decodedName;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 35); // {"#"}
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5; for example, index 6 gives 6 % 5 = 1 and
     * key 9.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25; // {"\u0019"}
                    break;
                case 1:
                    key = 9; // {"\t"}
                    break;
                case 2:
                    key = 74; // {"J"}
                    break;
                case 3:
                    key = 90; // {"Z"}
                    break;
                default:
                    key = 35; // {"#"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
