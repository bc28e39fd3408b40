/*
 * A Command with a fixed name and an empty parameter string, dispatched to a handler cast to
 * ResourceItem.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class EmptyEvent extends Command {

    /**
     * Holds a Class for lazy lookup; loadClass is the helper that fills such a cache.
     */
    static Class cachedClass;

    private static final String label = decodeString(decodeChars(""));

    public EmptyEvent(Session session) {
        super(session);
    }

    public String getName() {
        return label;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a ResourceItem, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResourceItem) handler).handle(this);
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the
     * original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed here, with 61; decodeString then applies its keys.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 61;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 14;
                    break;
                case 1:
                    chars[i] ^= 17;
                    break;
                case 2:
                    chars[i] ^= 66;
                    break;
                case 3:
                    chars[i] ^= 44;
                    break;
                default:
                    chars[i] ^= 61;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
