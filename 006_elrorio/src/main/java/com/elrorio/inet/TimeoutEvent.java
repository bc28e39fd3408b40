/*
 * Command carrying a timeout that must not be negative. The constructor asserts that bound with a
 * message that includes the rejected value, getParametersString appends the timeout to a fixed
 * prefix, and accept hands the event to the nested Handler interface, which any handler passed in
 * must implement.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * An event that carries a timeout value.
 */
public final class TimeoutEvent extends Command {
    private final long timeout;

    public TimeoutEvent(Session session, long timeout) {
        super(session);
        // Zero passes; the failure message is concatenated before the check runs, so it is built
        // even for valid input, e.g. a timeout of 30 still builds strings[2] followed by "30".
        Assert.greaterOrEqual(timeout,0L,strings[2] + timeout);
        this.timeout = timeout;
    }

    /**
     * Returns the timeout value.
     */
    public long getTimeout() {
        return timeout;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Appends the timeout in decimal, e.g. a timeout of 500 adds the digits 500 after the
        // prefix.
        return strings[0] + timeout;
    }

    /**
     * Casts to the nested Handler, so any other EventHandler throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).onTimeout(this);
    }

    /** Handles the FTP ALLO command. */
    public interface Handler extends EventHandler {
        void onTimeout(TimeoutEvent event);
    }

    private final static String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };


    /**
     * Package-level class cache paired with loadClass; a class name that cannot be found surfaces
     * as NoClassDefFoundError with the ClassNotFoundException as its cause.
     */
    static Class cachedClass;
    static Class loadClass(String x0) {
        try {
            Class x1 = Class.forName(x0);
            return x1;
        }
        catch (ClassNotFoundException x1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
        }
    }

    private static char[] decodeChars(String str)
    {
        int bias = 19;
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            // XORs each char with a key picked by its index modulo 5 and interns the resulting
            // string.
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 19 : i % 5 == 3 ? 46 : i % 5 == 2 ? 36 : i % 5 == 1 ? 44 : 50);
            result = new String(chars).intern();
            return result;
        }
    }

}
