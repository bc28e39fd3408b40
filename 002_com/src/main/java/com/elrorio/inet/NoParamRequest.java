/*
 * Defines a session command with no parameters: its parameters string is always empty. accept
 * passes it to a NoParamRequestHandler. Its name is a single constant computed at class load
 * through toXorChars and xorToString.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Command without parameters.
 */
public final class NoParamRequest extends Command {
    public NoParamRequest(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    /**
     * Any handler that is not a NoParamRequestHandler makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((NoParamRequestHandler)handler).handle(this);
    }

    public String getParametersString() {
        return EMPTY;
    }

    private static final String EMPTY = "";
    /**
     * Computed during static initialization, before any instance can return it from getName.
     */
    private static final String NAME = xorToString(toXorChars(""));
    static Class handlerClass;

    /**
     * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause. Callers therefore face an Error instead of a checked exception.
     */
    static Class loadClass(String className) {
    		Class result = null;
            try {
                result = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
            return result;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String input) {
        // Only one-character inputs are changed here. Longer inputs pass through unchanged to
        // xorToString.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x9;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        // Writes into the argument array itself. The result is interned.
        char[] copy = chars;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // Example: index 9 gives 9 % 5 = 4, which has no case, so the default key 0x9 applies.
            switch (i % 5) {
                default: key = 0x9; break;
                case 3: key = 0x4a; break;
                case 1: key = 0x30; break;
                case 2: key = 0x60; break;
                case 0: key = 0x33; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }
}
