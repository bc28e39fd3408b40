package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class SessionEndEvent extends Command {
    static Class cachedClass;

    public SessionEndEvent(Session session) {
        super(session);
    }

    public String getName() {
        // A single decoded string, not an array in this class, returned by every instance.
        return encodedStrings;
    }

    public String getParametersString() {
        // This event has no parameters to list.
        return "";
    }

    /**
     * A handler of any other type causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SessionEndHandler) handler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes a NoClassDefFoundError with the original exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(ex);
        }
    }

    private static final String encodedStrings;

    static {
        encodedStrings = unscramble(toScrambledChars(""));

    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        // XOR with 50, for one-character input only.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 50;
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
            // The index modulo 5 picks 71, 46, 84, 107 or 50.
            switch (i % 5) {
                case 0:
                    xorValue = 71;
                    break;
                case 1:
                    xorValue = 46;
                    break;
                case 2:
                    xorValue = 84;
                    break;
                case 3:
                    xorValue = 107;
                    break;
                default:
                    xorValue = 50;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        return new String(decoded).intern();
    }
}
