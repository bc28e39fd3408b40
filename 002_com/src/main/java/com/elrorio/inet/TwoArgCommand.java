/*
 * Holds two non-null strings as a named session command, renders them as a prefix, the first
 * argument, a separator and the second argument, and dispatches itself to a handler cast to
 * SubstitutionEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TwoArgCommand extends Command {
    private final String firstArgument;
    private final String secondArgument;
    static Class cachedClass1;

    public TwoArgCommand(Session session, String firstArgument, String secondArgument) {
        super(session);
        // Both arguments are checked only with Assert.notNull, a different check from the
        // isValidString used by the single-argument commands.
        Assert.notNull(firstArgument);
        this.firstArgument = firstArgument;
        Assert.notNull(secondArgument);
        this.secondArgument = secondArgument;
    }

    public String getFirstArgument() {
        return firstArgument;
    }

    public String getSecondArgument() {
        return secondArgument;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // For arguments "a" and "b" this gives entry 1, then "a", then entry 2, then "b".
        return strings[1] + firstArgument + strings[2] + secondArgument;
    }

    /**
     * A handler that is not a SubstitutionEvent makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SubstitutionEvent) handler).handle(this);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static final String strings[] = {
            decryptString(toCharArrayXor("")),
            decryptString(toCharArrayXor("")),
            decryptString(toCharArrayXor(""))
    };

    /**
     * Only a one-character input is altered, XORed with the value decryptString uses at every
     * fifth position; longer inputs pass through unchanged.
     */
    static private char[] toCharArrayXor(String param1) {
        char[] chars = param1.toCharArray();
        if (chars.length == 1) { chars[0] ^= 44; /*,*/};
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    static private String decryptString(char[] str) {
        for (int i = 0, chars = str.length; i < chars; i++) {
            switch (i % 5) {
                case 0: str[i] ^= 20; break;
                case 1: str[i] ^= 25; break;
                case 2: str[i] ^= 91; /*[*/ break;
                case 3: str[i] ^= 65; /*A*/ break;
                default: str[i] ^= 44; /*,*/
            }
        }
        // intern makes equal decoded strings share one instance.
        return new String(str).intern();
    }
}
