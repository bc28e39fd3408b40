/*
 * Defines a command that carries a verb and an argument and is dispatched to a
 * CommandEvent2.Handler. The verb is validated and stored in upper case, the argument is only
 * required to be non-null, and getParametersString joins fixed text parts built at class load with
 * both values.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent2 extends Command {
    public static final String TOKEN_PREFIX = "";
    public static final String TOKEN_SUFFIX = "";
    public static final String TOKEN_SEPARATOR = "";
    public static final String TOKEN_EMPTY = "";
    private final String command;
    private final String argument;
    static Class cachedClass;
    /**
     * Fixed text pieces built at class load: the two pieces getParametersString puts before the
     * command and before the argument, and the name getName returns.
     */
    private static final String[] parts;

    /**
     * The command is stored upper-cased with the default locale, so "list" becomes "LIST"; the
     * argument is kept exactly as given.
     */
    public CommandEvent2(final Session messageBinding, final String command, final String argument) {
        super(messageBinding);
        Assert.isValidString(command);
        this.command = command.toUpperCase();
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getCommand() {
        return this.command;
    }

    public String getArgument() {
        return this.argument;
    }

    public String getName() {
        return CommandEvent2.parts[2];
    }

    public String getParametersString() {
        // The output is parts[0], then the upper-cased command, then parts[1], then the argument.
        return new StringBuffer().append(CommandEvent2.parts[0]).append(this.command).append(CommandEvent2.parts[1]).append(this.argument).toString();
    }

    /**
     * Double dispatch: the handler passed in must implement Handler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(final EventHandler eventHandler) {
        ((Handler) eventHandler).onCommandEvent(this);
    }

    static Class loadClass(final String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A one-character input gets an extra XOR before xorDecode; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= 's';
        }
        return charArray;
    }

    /**
     * XORs each character in place with a mask chosen by its position mod 5 and interns the
     * result.
     */
    private static String xorDecode(final char[] chars) {
        final char[] buffer = chars;
        for (int length = buffer.length, i = 0; length > i; ++i) {
            final char c = buffer[i];
            char mask = '\0';
            switch (i % 5) {
                case 0: {
                    mask = ')';
                    break;
                }
                case 1: {
                    mask = '\n';
                    break;
                }
                case 2: {
                    mask = ':';
                    break;
                }
                case 3: {
                    mask = '\u0012';
                    break;
                }
                default: {
                    mask = 's';
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        return new String(buffer).intern();
    }

    /**
     * Throws any Throwable unchecked; callers write throw rethrow(t) so the compiler sees the path
     * end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    static {
        parts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }

    /**
     * Callback implemented by handlers that receive CommandEvent2 through accept.
     */
    public interface Handler extends EventHandler {
        void onCommandEvent(CommandEvent2 event);
    }
}
