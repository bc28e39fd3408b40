package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Provides a text-only, non-empty message command.
 */
public final class NonEmptyTextCommand extends Command {

    private final String argument;

    /**
     * Initializes a new instance with the specified parameters.
     *
     * @param session the current session
     * @param arg the argument
     */
    public NonEmptyTextCommand(Session session, String arg) {
        super(session);
	    Assert.isValidString(arg);
        argument = arg;
    }

    /**
     * Returns the argument.
     *
     * @return the argument
     */
    public String getArgument() {
        return argument;
    }

    /**
     * Returns the name of the operation.
     *
     * @return the name of the operation.
     */
    public String getName() {
        return strings[0];
    }

    /**
     * Returns the textual representation of the command.
     *
     * @return the data
     */
    public String getParametersString() {
        return new StringBuffer().
                append(strings[1]).
                append(argument).
                toString();
    }

    /**
     * Dispatches event to handler.
     *
     * @param handler the object to handle event
     */
    protected void accept(EventHandler handler) {
        ((NonEmptyTextCommandHandler)handler).onNonEmptyTextCommand(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= xorKeys[i % 5];
        }
        return new String(chars).intern();
    }

    static Class loadClass(final String name) {
        try {
            try {
                return Class.forName(name);
            } catch (final java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (final java.lang.Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T { throw (T) t; }



    //region strings
    /** Xor keys */
    private static final int[] xorKeys = { 114, 61, 25, 106, 2 };
    /** Strings */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    static Class cachedClass;
    //endregion strings

}
