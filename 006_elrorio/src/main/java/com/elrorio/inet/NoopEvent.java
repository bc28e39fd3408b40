package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class NoopEvent extends Command {
    /**
     * Fixed at construction; no method changes it.
     */
    private final boolean enabled;
    private final byte[] firstData;
    private final byte[] secondData;

    public NoopEvent(Session session, boolean enabled, byte[] firstData, byte[] secondData) {
        super(session);
        this.enabled = enabled;
        // Each payload is checked just before it is stored, so a null second payload fails the
        // constructor after the first has been assigned.
        Assert.notNull(firstData);
        this.firstData = firstData;
        Assert.notNull(secondData);
        this.secondData = secondData;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte[] getFirstData() {
        return firstData;
    }

    public String getFirstText() {
        // Decoded again on each call; the byte array itself is not changed.
        return StringTools.decode(firstData, encodedStrings[1]);
    }

    public byte[] getSecondData() {
        return secondData;
    }

    public String getSecondText() {
        return StringTools.decode(secondData, encodedStrings[1]);
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        // Output order is label 5, id, label 2, flag, label 3, first text, label 4, second text.
        buffer.append(encodedStrings[5]);
        buffer.append(id);
        buffer.append(encodedStrings[2]);
        buffer.append(enabled);
        buffer.append(encodedStrings[3]);
        buffer.append(getFirstText());
        buffer.append(encodedStrings[4]);
        buffer.append(getSecondText());
        return buffer.toString();
    }

    /**
     * Because of the cast, only a NoopHandler may receive this event.
     */
    protected void accept(EventHandler handler) {
        ((NoopHandler) handler).handle(this);
    }

    private static final String[] encodedStrings = new String[6];

    static {
        encodedStrings[0] = unscramble(toScrambledChars(""));

        encodedStrings[1] = unscramble(toScrambledChars(""));

        encodedStrings[2] = unscramble(toScrambledChars(""));

        encodedStrings[3] = unscramble(toScrambledChars(""));

        encodedStrings[4] = unscramble(toScrambledChars(""));

        encodedStrings[5] = unscramble(toScrambledChars(""));
    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        // A single character gets an extra XOR with 13.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 13;
            toXor[index] = c;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        // Each character is XORed in place with the value chosen by i % 5, from 75 through 13.
        for (int i = 0; (length = length) > i; i++) {
            char[] toXor = decoded;
            int index = i;
            char c = toXor[index];
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 75;
                    break;
                case 1:
                    xorValue = 71;
                    break;
                case 2:
                    xorValue = 88;
                    break;
                case 3:
                    xorValue = 42;
                    break;
                default:
                    xorValue = 13;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        return new String(decoded).intern();
    }
}
