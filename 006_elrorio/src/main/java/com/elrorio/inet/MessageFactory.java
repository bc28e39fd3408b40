/*
 * Creates BasicMessage contexts that share a fixed name and secondary string, and reports the
 * configured count as the key length. All checks happen once in the constructor, so create only
 * wraps the bytes it is given.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class MessageFactory implements PacketFactory {

    private final String secondary;
    private final String name;
    private final int count;

    /**
     * secondary is stored before any check and may be null. name must pass Assert.isValidString,
     * and count must be above zero, or the Assert call rejects it with the decoded message.
     */
    public MessageFactory(String name, String secondary, int count) {
        super();
        this.secondary = secondary;
        Assert.isValidString(name);
        this.name = name;
        Assert.greater(count, 0L, decoded);
        this.count = count;
    }

    public int getKeyLength() {
        return count;
    }

    /**
     * Each call builds a new BasicMessage and passes the data array as given, with no copy.
     */
    public KeyContext create(byte[] data) {
        return new BasicMessage(name, secondary, data);
    }

    private static final String decoded = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 1); break;
                case 1: c[i] = (char) (c[i] ^ 37); break;
                case 2: c[i] = (char) (c[i] ^ 6); break;
                case 3: c[i] = (char) (c[i] ^ 104); break;
                default: c[i] = (char) (c[i] ^ 10); break;
            }
        }
        return new String(c).intern();
    }
}
