/*
 * A Command that carries one string checked by Assert.isValidString. Its name comes from labels[0]
 * and its parameter string is labels[1] followed by the value. accept hands it to a handler cast
 * to TextValueEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextValueEvent extends Command {

    private final String value;

    static Class cachedClass;

    private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    /**
     * The check runs before the value is stored; the session goes to the Command superclass.
     */
    public TextValueEvent(Session session, String value) {
        super(session);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        // The prefix and the value are joined directly: a value "x" yields labels[1] followed by
        // "x".
        return (new StringBuffer(labels[1])).append(value).toString();
    }

    /**
     * The handler must be a TextValueEventHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TextValueEventHandler) handler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the cause.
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
     * Only a one-character input is XORed here, with 26, before the per-index keys.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 26;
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
                    chars[i] ^= 90;
                    break;
                case 1:
                    chars[i] ^= 105;
                    break;
                case 2:
                    chars[i] ^= 123;
                    break;
                case 3:
                    chars[i] ^= 111;
                    break;
                default:
                    chars[i] ^= 26;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
