/*
 * Describes a command keyed by a non-empty name with an optional lower and upper bound, either of
 * which may be null, and dispatches to an AccountGroupUpdater handler. The constructor checks the
 * bounds, the getters return them as given, and getParametersString lists key, min and max between
 * labels.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.AccountGroupUpdater;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand2 extends Command {
    private final String key;
    private final Long min;
    private final Long max;
    static Class classRef;
    private static final String[] messages;

    public RangeCommand2(Session session, String key, Long min, Long max) {
        super(session);
        // Assert.isValidString rejects the key before any field is set.
        Assert.isValidString(key);
        this.key = key;
        // A given min must lie between 0 and max inclusive: min 5 with max 10 passes, while min 12
        // with max 10 fails. A given max must be at least 0. Both checks use messages[4] as the
        // failure text.
        if (min != null)
            Assert.inRangeInclusive(min, 0L, max, messages[4]);
        if (max != null)
            Assert.greaterOrEqual(max, 0L, messages[4]);
        this.min = min;
        this.max = max;
    }

    public String getKey() {
        return key;
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    public String getName() {
        return messages[3];
    }

    public String getParametersString() {
        // Null bounds print as "null", since StringBuffer.append(Object) writes that for null.
        return (new StringBuffer()).append(messages[2]).append(key).append(messages[1]).append(min).append(messages[0]).append(max).toString();
    }

    protected void accept(EventHandler handler) {
        ((AccountGroupUpdater)handler).handle(this);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the original as cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // undoes the per-position XOR mask of the stored strings
    private static String decodeString(char chars[]) {
        for (int caret = 0, len = chars.length; len > caret; caret++) {
            int keys;
            switch (caret % 5) {
                case 0:
                    keys = 56;
                    break;

                case 1:
                    keys = 61;
                    break;

                case 2:
                    keys = 72;
                    break;

                case 3:
                    keys = 62;
                    break;

                default:
                    keys = 109;
                    break;
            }
            chars[caret] ^= keys;
        }
        return (new String(chars)).intern();
    }

    static  {
        // messages[3] is the name; messages[2], [1] and [0] are the labels before key, min and
        // max; messages[4] is the bound failure text.
        String values[] = new String[5];
        String s = "";
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6d;
        s = decodeString(chars);
        values[0] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6d;
        s = decodeString(chars);
        values[1] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6d;
        s = decodeString(chars);
        values[2] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6d;
        s = decodeString(chars);
        values[3] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6d;
        s = decodeString(chars);
        values[4] = s;
        messages = values;
    }
}
