/*
 * Defines a command that carries a single string value, checked by Assert.isValidString, and is
 * dispatched to an EventVisitor through onStringEvent. getName and getParametersString use fixed
 * text parts built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent2 extends Command {
    private final String value;
    static Class cachedClass;
    private static final String[] parts;

    /**
     * The value must pass Assert.isValidString and is stored unchanged.
     */
    public StringEvent2(final Session messageBinding, final String value) {
        super(messageBinding);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return StringEvent2.parts[1];
    }

    public String getParametersString() {
        // The output is parts[0] followed directly by the value.
        return new StringBuffer().append(StringEvent2.parts[0]).append(this.value).toString();
    }

    /**
     * The handler must implement EventVisitor, otherwise the cast throws ClassCastException.
     */
    protected void accept(final EventHandler eventHandler) {
        ((EventVisitor)eventHandler).onStringEvent(this);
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
     * A one-character input gets an extra XOR before xorDecode; longer inputs are left as they
     * are.
     */
    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '+';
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
                    mask = '#';
                    break;
                }
                case 1: {
                    mask = '#';
                    break;
                }
                case 2: {
                    mask = '#';
                    break;
                }
                case 3: {
                    mask = '-';
                    break;
                }
                default: {
                    mask = '+';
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
        // parts[0] prefixes the value in getParametersString, and parts[1] is the name getName
        // returns.
        parts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }
}
