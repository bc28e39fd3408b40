/*
 * Command bound to a session that takes no arguments: its name is a fixed label, its parameter
 * string is always "", and accept hands it to a ClearVisitor. It also has a name-based class
 * loader and a package-visible classRef cache.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ClearMessage extends Command {

    public ClearMessage(Session binding) {
        super(binding);
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler visitor) {
        ((ClearVisitor)visitor).visit(this);
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError carrying the original cause, then
     * rethrows it through sneakyThrow without declaring it.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static char[] maskedChars(String s) {
        // Flips the character with 0x64 only for a one-character string; other strings come back
        // as plain char arrays.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        // Each position is XORed with one of five keys chosen by index modulo 5, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any throwable passes through unchanged; the return
        // type only serves the throw at the call site.
        throw (T) thrown;
    }

    /**
     * Package-visible and never assigned in this class itself.
     */
    static Class classRef;
    /**
     * Computed once during class initialization and returned by every getName call.
     */
    private final static String label = unmask(maskedChars(""));

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
