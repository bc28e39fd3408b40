/*
 * Carries one checked string argument as a session command with a fixed name, renders its
 * parameters as a constant prefix followed by the argument, and dispatches itself to an
 * OtherStringArgCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class OtherStringArgCommand extends Command {
    private final String argument;
    static Class cachedClass1;

    public OtherStringArgCommand(Session session, String trailer) {
        super(session);
        // The argument must pass Assert.isValidString before it is stored, and it never changes
        // afterwards.
        Assert.isValidString(trailer);
        this.argument = trailer;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The prefix is the first table entry and the name the second, the reverse of the order
        // StringArgCommand uses.
        return strings[0] + argument;
    }

    /**
     * Any other handler type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((OtherStringArgCommandHandler) handler).handle(this);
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
            decryptString(toCharArrayXor("")), decryptString(toCharArrayXor(""))
    };

    /**
     * Only a one-character input is altered, XORed with the value decryptString uses at every
     * fifth position; longer inputs pass through as they are.
     */
    static private char[] toCharArrayXor(String param1) {
        char[] chars = param1.toCharArray();
        if (chars.length == 1) { chars[0] ^= 88; /*X*/};
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    static private String decryptString(char[] str) {
        for (int i = 0, chars = str.length; i < chars; i++) {
            switch (i % 5) {
                case 0: str[i] ^= 115; /*s*/ break;
                case 1: str[i] ^= 24; break;
                case 2: str[i] ^= 26; break;
                case 3: str[i] ^= 96; /*`*/ break;
                default: str[i] ^= 88; /*X*/
            }
        }
        return new String(str).intern();
    }
}
