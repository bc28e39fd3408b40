/*
 * A command that carries one string value, checked by Assert.isValidString when it is built.
 * getParametersString prefixes the value with strings[1], and accept dispatches to a
 * TextCommandHandler. The class also offers a static loadClass helper and a package-visible
 * cachedClass slot for resolving a Class by name.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextCommand3 extends Command {

    private final String value;

    /**
     * A package-visible static slot for a Class resolved through loadClass, in the same
     * check-then-assign form the codec getType methods use.
     */
    static Class cachedClass;

    public TextCommand3(Session session, String value) {
        super(session);

        // The value must pass Assert.isValidString before it is stored.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Produces strings[1] followed directly by the value.
        return strings[1] + value;
    }

    /**
     * Any handler that is not a TextCommandHandler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TextCommandHandler) handler).handle(this);
    }

    /**
     * ClassNotFoundException becomes NoClassDefFoundError with the original exception as cause, so
     * the lookup throws no checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] decodeChars(String s) {
        // Only single-character input is XORed here; longer input passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5, then the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialization; getName and getParametersString read it by index.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
