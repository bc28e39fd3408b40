package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class WindowAdjustEvent extends Command {
    /**
     * Zero or more, since zero passes the check in the constructor.
     */
    private final long windowSize;
    static Class cachedClass;

    public WindowAdjustEvent(Session session, long windowSize) {
        super(session);
        // For example, -1 fails with the message in encodedStrings[1], while 0 and larger values
        // are kept.
        Assert.greaterOrEqual(windowSize, 0L, encodedStrings[1]);
        this.windowSize = windowSize;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public String getName() {
        return encodedStrings[2];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[0]);
        // Output is one label followed by the size in decimal.
        buffer.append(windowSize);
        return buffer.toString();
    }

    /**
     * Only a WindowAdjustHandler may receive this event; any other type gives a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((WindowAdjustHandler) handler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes a NoClassDefFoundError that keeps the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(ex);
        }
    }

    private static final String[] encodedStrings = new String[3];

    static {
        encodedStrings[0] = unscramble(toScrambledChars(""));

        encodedStrings[1] = unscramble(toScrambledChars(""));

        encodedStrings[2] = unscramble(toScrambledChars(""));
    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 10 before decoding.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 10;
            toXor[index] = c;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] toXor = decoded;
            int index = i;
            char c = toXor[index];
            int xorValue;
            // For example, index 2 uses 55, and index 7 uses it again.
            switch (i % 5) {
                case 0:
                    xorValue = 64;
                    break;
                case 1:
                    xorValue = 119;
                    break;
                case 2:
                    xorValue = 55;
                    break;
                case 3:
                    xorValue = 20;
                    break;
                default:
                    xorValue = 10;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        return new String(decoded).intern();
    }
}
