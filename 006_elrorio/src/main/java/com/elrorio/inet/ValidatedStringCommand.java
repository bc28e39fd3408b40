/*
 * A session-bound command carrying one string argument that must pass Assert.isValidString when
 * the command is built. Its name and parameter prefix come from a two-entry string table filled
 * once at class load. accept casts the handler to NamedVisitor and dispatches to it. cachedClass
 * and loadClass are package-visible helpers for looking up a Class by name; this class itself
 * never assigns cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedStringCommand extends Command {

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

    public ValidatedStringCommand(Session binding, String argument) {
        super(binding);
        // If the check throws, the constructor fails and no command with that argument is created.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The parameter text is the table prefix followed by the argument.
        StringBuffer sb = new StringBuffer(strings[0]).append(argument);
        return sb.toString();
    }

    /**
     * A handler that is not a NamedVisitor fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((NamedVisitor) handler).visit(this);
    }

    static Class loadClass(String class_str) {
        try {
            return Class.forName(class_str);
        } catch (ClassNotFoundException cnfe) {
            // A missing class becomes the unchecked NoClassDefFoundError, with the original
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Only a one-character input is XORed, with 108; other lengths are returned as a copy.
     */
    private static final char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 108;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5; an empty array gives an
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
                        int i4 = 27;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 89;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 10;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 43;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 108;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
