/*
 * Defines a parameterless command whose name is built once at class load, and accept passes it to
 * an EmptyCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class EmptyCommand2 extends Command {
    static Class classRef;


    static Class cachedClass;
    private static final String name = unscrambleString(toScrambledChars(""));

    public EmptyCommand2(Session binding) {
        super(binding);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // The command carries no fields, so there is nothing to list.
        return "";
    }

    /**
     * Unchecked cast: a handler of any other type causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((EmptyCommandHandler) handler).onEmptyCommand(this);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character input is flipped, with a fixed mask; other lengths are returned
     * unchanged.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        // The XOR key cycles with the index modulo 5, and intern makes equal results share one
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
