/*
 * Command carrying an ExtendedHostPort target. Its name and parameter prefix are fixed texts built
 * at class load, and the parameter text appends the target as encoded by
 * ExtendedHostPortCodec.encode with both flags false; accept hands the event to a
 * TargetedEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * An event that carries a target.
 */
public final class TargetedEvent extends Command {

    private final ExtendedHostPort target;

    public TargetedEvent(Session session, ExtendedHostPort target) {
        super(session);
        // The target passes through Assert.notNull before being stored, so getParametersString
        // passes it to encode with no null check of its own.
        Assert.notNull(target);
        this.target = target;
    }

    public ExtendedHostPort getTarget() {
        return target;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + ExtendedHostPortCodec.encode(target, false, false);
    }

    /**
     * Casts to TargetedEventHandler, so a handler of any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TargetedEventHandler)handler).onTargeted(this);
    }

    private final static String[] strings = new String[] {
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
        int bias = 0x17;
        char[] chars = str.toCharArray();
        // Only a one-character input is XORed with the bias; longer inputs pass unchanged to
        // decodeString.
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            // XORs each char with a key picked by its index modulo 5 and interns the resulting
            // string.
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 23 : i % 5 == 3 ? 60 : i % 5 == 2 ? 110 : i % 5 == 1 ? 62 : 16);
            result = new String(chars).intern();
            return result;
        }
    }

}
