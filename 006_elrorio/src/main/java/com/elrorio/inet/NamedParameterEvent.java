/*
 * A command that carries one value, stored in upper case, for a session. It reports a fixed
 * command name and a parameter string made of a fixed prefix followed directly by the value.
 * Delivery works by double dispatch: accept casts the handler to NamedParameterListener and calls
 * onNamedParameter. The name and the prefix are decoded once in the static block.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParameterEvent extends Command {

    public NamedParameterEvent(Session messageBinding, String value) {
        super(messageBinding);
        Assert.notNull(value);

        // toUpperCase uses the default locale, so the stored text can depend on where the code
        // runs.
        this.value = value.toUpperCase();
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // No separator is added, so the prefix must carry any spacing it needs.
        return new StringBuffer().append(strings[1]).append(value).toString();
    }

    private final String value;
    private static final String[] strings;

    static Class cachedClass;

    static {
        strings = new String[2];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
    }

    static Class loadClass(String className) {
        try {
            Class theClass = Class.forName(className);
            return theClass;
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets an extra XOR with 3 before the positional pass in
            // xorDecode.
            chars[0] ^= 3;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i == 0 | i == 0 ?
                    (i % 5 == 0 ? 23 :
                            (i % 5 <= 1 ? 51 :
                                    (i % 5 <= 2 ? 78 :
                                            (i % 5 <= 3 ? 96 : 3)))) : ((i == 0 || i % 5 == 0) ? 23 : (i % 5 <= 1 ? 51 : (i % 5 <= 2 ? 78 : (i % 5 <= 3 ? 96 : 3)))));
        }
        return new String(chars).intern();
    }

    /**
     * The handler must implement NamedParameterListener, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((NamedParameterListener) handler).onNamedParameter(this);
    }

}
