/*
 * A session-bound command holding one long value, with its name and the pieces of its parameter
 * text taken from a three-entry string table filled once at class load. accept casts the handler
 * to LongVisitor and dispatches to it, so any other handler type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class LongCommand extends Command {

    private final long value;

    private static final String[] strings;

    static {
        String[] chars = {"", "", ""};
        strings = new String[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            strings[i] = decryptString(toXorChars(chars[i]));
        }
    }

    public LongCommand(Session session, long value) {
        super(session);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The result is table entry 2, the inherited id, table entry 1, then the value in decimal;
        // a value of -5, for example, ends the text with "-5".
        StringBuffer params = new StringBuffer(strings[2]).append(id);
        params.append(strings[1]).append(value);
        return params.toString();
    }

    protected void accept(EventHandler handler) {
        ((LongVisitor) handler).visit(this);
    }

    /**
     * Only a one-character input has its char XORed, with 75; other lengths pass through as a
     * copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 75;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5, cycling through five
     * keys; the result is interned.
     */
    private static final String decryptString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 77;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 48;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 3;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 39;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 75;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
