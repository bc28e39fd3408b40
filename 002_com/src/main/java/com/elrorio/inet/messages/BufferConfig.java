/*
 * Holds a channel's window size and packet size for subclasses, rejecting negative values at
 * construction and defaulting to 0x20000 (131072) and 0x8000 (32768). The check messages come from
 * a static table that the two private helpers build when the class loads.
 */
package com.elrorio.inet.messages;

import com.elrorio.util.Assert;

/**
 * BufferConfig is an abstract base class that handles Channel window and packet 
 * size information.
 * 
 **/
public abstract class BufferConfig implements Workflow {
    protected int windowSize;
    protected int packetSize;

    /**
     * Creates information with specific values.
     */
    protected BufferConfig(int ws, int ps) {
        // Zero passes because the bound is inclusive. The window check runs before the packet
        // check, so a bad window is reported first.
        Assert.greaterOrEqual(ws, 0L, literals[1]);
        windowSize = ws;
        Assert.greaterOrEqual(ps, 0L, literals[0]);
        packetSize = ps;
    }

    /**
     * Delegates so that the defaults go through the same checks.
     */
    protected BufferConfig() {
        this(0x20000, 0x8000);
    }

    /**
     * @return window size.
     */
    public int getWindowSize() {
        return windowSize;
    }

    /**
     * @return packet size.
     */
    public int getPacketSize() {
        return packetSize;
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] = (char) (chars[0] ^ 0x11);
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index modulo 5, so index 7 uses
     * the remainder-2 key, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 65; // 'A'
                    break;
                case 2:
                    key = 52; // '4'
                    break;
                case 3:
                    key = 73; // 'I'
                    break;
                default:
                    key = 17;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] literals = {
            xorDecode(toKeyChars("")), xorDecode(toKeyChars("")) };
}
