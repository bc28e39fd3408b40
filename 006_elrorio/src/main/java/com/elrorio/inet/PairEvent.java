/*
 * Defines a command that carries two non-null strings, primary and secondary, and is dispatched to
 * a PairEventVisitor. getParametersString lists primary before secondary, although both
 * constructors take secondary first. Its name and separators are fixed text built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PairEvent extends Command {
    private final String primary;
    private final String secondary;
    static Class cachedClass;
    private static final String[] parts;

    /**
     * Uses the empty string as primary, which still passes the non-null check.
     */
    public PairEvent(final Session messageBinding, final String secondary) {
        this(messageBinding, secondary, "");
    }

    /**
     * Parameter order is secondary, then primary, the reverse of the order getParametersString
     * uses.
     */
    public PairEvent(final Session messageBinding, final String secondary, final String primary) {
        super(messageBinding);
        Assert.notNull(primary);
        this.primary = primary;
        Assert.notNull(secondary);
        this.secondary = secondary;
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getSecondary() {
        return this.secondary;
    }

    public String getName() {
        return PairEvent.parts[2];
    }

    public String getParametersString() {
        // The output is parts[0], primary, parts[1], secondary.
        return new StringBuffer().append(PairEvent.parts[0]).append(this.primary).append(PairEvent.parts[1]).append(this.secondary).toString();
    }

    /**
     * The handler must implement PairEventVisitor, otherwise the cast throws ClassCastException.
     */
    protected void accept(final EventHandler eventHandler) {
        ((PairEventVisitor)eventHandler).onPairEvent(this);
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
            charArray[n] ^= '\f';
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
                    mask = 'b';
                    break;
                }
                case 1: {
                    mask = '+';
                    break;
                }
                case 2: {
                    mask = '}';
                    break;
                }
                case 3: {
                    mask = 'v';
                    break;
                }
                default: {
                    mask = '\f';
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
        // The first two parts are the separators used by getParametersString; the third is the
        // name getName returns.
        parts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }
}
