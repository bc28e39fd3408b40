/*
 * Command that carries a non-negative timeout for a session and is dispatched to a TimeoutHandler
 * by accept. The constructor asserts that the value is at least 0, building the failure message
 * from strings[0] and the value. getParametersString puts strings[2] before the timeout. The class
 * also has a static Class cache and a loader.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TimeoutEvent extends Command {

    private final long timeout;

    private static final String strings[] =
    {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    public TimeoutEvent(Session session, long newTimeout) {
        super(session);
        // The message is built before the check even when the value is valid; 0 passes and -1
        // fails.
        Assert.greaterOrEqual(newTimeout, 0L, (new StringBuffer()).append(strings[0]).append(newTimeout).toString());
        timeout = newTimeout;
    }


    public long getTimeout() {
        return timeout;
    }


    public String getName() {
        return strings[1];
    }


    public String getParametersString() {
        return (new StringBuffer()).append(strings[2]).append(timeout).toString();
    }


    /**
     * The cast throws ClassCastException if the handler is not a TimeoutHandler.
     */
    protected void accept(EventHandler handler) {
        TimeoutHandler tHandler = (TimeoutHandler)handler;
        tHandler.handle(this);
    }







    /**
     * One-character inputs are XORed with 100 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 100;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 1 uses 23, and position 4 uses the
        // default 100.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 91;
                    break;

                case 1: // '\001'
                    mask = 23;
                    break;

                case 2: // '\002'
                    mask = 9;
                    break;

                case 3: // '\003'
                    mask = 17;
                    break;

                default:
                    mask = 100;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }


    static Class cachedClass;
    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the cause attached, so callers
     * need not catch a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


}
