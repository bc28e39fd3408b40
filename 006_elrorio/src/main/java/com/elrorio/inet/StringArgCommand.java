/*
 * A session-bound command carrying one string argument, given directly or taken from a
 * MessageType2's toString. Its name and parameter prefix come from a two-entry string table filled
 * once at class load. accept casts the handler to CommandVisitor2 and dispatches to it.
 * cachedClass and loadClass are package-visible helpers for looking up a Class by name; this class
 * itself never assigns cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class StringArgCommand extends Command {

    private final String argument;

    static Class cachedClass;

    private static final String[] strings;

    static {
        String[] chars = {"", ""};
        strings = new String[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            strings[i] = decryptString(toXorChars(chars[i]));
        }
    }

    public StringArgCommand(Session binding, String argument) {
        super(binding);
        // The argument is not checked, so null is accepted and getParametersString then appends
        // "null".
        this.argument = argument;
    }

    public StringArgCommand(Session binding, MessageType2 mt) {
        // A null mt throws NullPointerException before the delegated constructor runs.
        this(binding, mt.toString());
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The parameter text is just the table prefix followed by the argument.
        StringBuffer sb = new StringBuffer(strings[1]).append(argument);
        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        ((CommandVisitor2) handler).visit(this);
    }

    static Class loadClass(String class_str) {
        try {
            return Class.forName(class_str);
        } catch (ClassNotFoundException cnfe) {
            // A missing class is rethrown as the unchecked NoClassDefFoundError, with the original
            // ClassNotFoundException kept as its cause, so callers need not catch a checked
            // exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Only a one-character input is XORed, with 52; other lengths are returned as a copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 52;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5; an empty array gives an
     * empty interned string.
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
                        int i4 = 113;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 104;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 95;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 84;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 52;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
