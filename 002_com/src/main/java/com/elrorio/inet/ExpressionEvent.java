/*
 * Command that wraps another Command for a session and hands itself to an ExpressionHandler in
 * accept. getParametersString renders the wrapped command through AddressCodec.format, with both
 * flags false, after the prefix strings[1]. The class also has a static Class cache and a loader
 * that turns a missing class into an unchecked error.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ExpressionEvent extends Command {

    private final Command value;

    private static final String strings[] =
    {
        decode(toChars("")),
        decode(toChars(""))
    };


    /**
     * Null is rejected, so getValue never returns null.
     */
    public ExpressionEvent(Session session, Command message) {
        super(session);
        Assert.notNull(message);
        value = message;
    }


    public Command getValue() {
        return value;
    }


    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        return (new StringBuffer()).append(strings[1]).append(AddressCodec.format(value, false, false)).toString();
    }


    /**
     * The cast throws ClassCastException if the handler is not an ExpressionHandler.
     */
    protected void accept(EventHandler handler) {
        ExpressionHandler target = (ExpressionHandler)handler;
        target.handle(this);
    }






    /**
     * One-character inputs are XORed with 16 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 16;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 4 uses the default 16, and position 5
        // uses 66.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 66;
                    break;

                case 1: // '\001'
                    mask = 20;
                    break;

                case 2: // '\002'
                    mask = 17;
                    break;

                case 3: // '\003'
                    mask = 97;
                    break;

                default:
                    mask = 16;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }


    static Class cachedClass;
    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
     * callers need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


}
