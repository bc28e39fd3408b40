/*
 * A command for a session that carries one non-null string argument. Handlers receive it through
 * accept, which casts the listener to CommandEventHandler and calls onCommandEvent. The command's
 * name and parameter text are fixed constants from s, independent of the argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent extends Command {

    private final String argument;

    /**
     * Package-visible slot for caching a Class resolved with lookupClass.
     */
    static Class handlerClass;

    public CommandEvent(Session session, String argument) {
        super(session);
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        // Every instance returns the same name, whatever its argument.
        return s[0];
    }

    public String getParametersString() {
        return s[1];
    }

    /**
     * The listener must implement CommandEventHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler listener) {
        ((CommandEventHandler) listener).onCommandEvent(this);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError whose cause is the
     * original, so callers need not declare it.
     */
    static Class lookupClass(String s) {
        Class result;
        try {
            result = Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(
                e);
        }
        return result;
    }

    /**
     * XORs each char with one of five masks chosen by index mod 5, rewriting the array in place,
     * and returns the interned result.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = '+';
                    break;

                case 1: // '\001'
                    mask = '\005';
                    break;

                case 2: // '\002'
                    mask = '/';
                    break;

                case 3: // '\003'
                    mask = '2';
                    break;

                default:
                    mask = '\\';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : '\\';
        return chars;
    }

    /**
     * Name and parameter constants, built once at class initialization.
     */
    private static final String[] s = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

}
