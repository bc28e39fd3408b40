/*
 * Defines a command with a single string argument, validated by Assert.isValidString when it is
 * built. getParametersString reports the argument behind a prefix from the string table, and
 * accept forwards the command to a NamedStringHandler. The static class slots and loadClass allow
 * the class to be resolved by name and kept.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedStringCommand
extends Command {

    private static final String[] strings = new String[] {
        unscrambleString(toScrambledChars("")),
        unscrambleString(toScrambledChars(""))
    };
    private final String argument;
    static Class cachedClass;

    public NamedStringCommand(Session binding, String argument) {
        super(binding);
        // The check runs before the field is set, so an object that is built always holds an
        // argument that passed isValidString.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return this.argument;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        StringBuffer buf = new StringBuffer();
        // The prefix entry comes first, followed by the argument as given, with no escaping.
        buf.append(strings[0]);
        buf.append(this.argument);
        return buf.toString();
    }

    /**
     * Unchecked cast: a handler of another type causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((NamedStringHandler) handler).onNamedString(this);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, which spares
     * callers a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Applies the fixed mask only to one-character input; other lengths pass through.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        // Each character is XORed with a key selected by its index modulo 5; the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** The class its codecs resolve by name (lazily). */
    static Class classRef;
}
