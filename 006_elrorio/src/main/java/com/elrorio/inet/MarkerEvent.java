/*
 * A command with no arguments: getName returns one fixed string, getParametersString returns an
 * empty string, and accept dispatches to a handler cast to ServerRunner. Its helpers load classes
 * by name, rethrowing failures unchecked, and build its string once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class MarkerEvent
        extends Command {
    static Class classRef;
    private static final String encodedName = decodeString(toXorChars(""));

    public MarkerEvent(Session binding) {
        super(binding);
    }

    public String getName() {
        return encodedName;
    }

    public String getParametersString() {
        // Returns an empty string rather than null, so callers can append it without a check.
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ServerRunner) handler).handle(this);
    }

    /**
     * A ClassNotFoundException is wrapped in a NoClassDefFoundError with its cause and rethrown
     * unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Prepares an obfuscated literal for decoding.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 0x18 first.
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5, for example key 10 at index 2; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable leaves unchanged.
        throw (T) thrown;
    }

}
