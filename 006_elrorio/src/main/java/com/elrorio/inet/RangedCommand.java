/*
 * A command for a session that names a non-empty key and an optional range of Long bounds, where
 * null means a bound is absent. The constructor validates the key and both bounds before storing
 * anything. Dispatch goes to a RangedCommandVisitor, and the parameter text lists the key, start
 * and end in that order.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangedCommand extends Command {
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String key;
    /**
     * Null means no lower bound.
     */
    private final Long start;
    /**
     * Null means no upper bound.
     */
    private final Long end;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public RangedCommand(Session session, String key, Long start, Long end) {
        super(session);
        // The key must pass Assert.isValidString before any field is set.
        Assert.isValidString(key);
        this.key = key;
        // When start is given, it must lie in the inclusive range from 0 to end. Start 3 with end
        // 3 passes, while start 5 with end 3 fails. This check runs before end's own check.
        if (null != start) {
            Assert.inRangeInclusive(start, 0L, end, strings[1]);
        }
        if (null != end) {
            // End is checked on its own to be at least 0. This also covers the case where start is
            // null.
            Assert.greaterOrEqual(end, 0L, strings[1]);
        }
        this.start = start;
        this.end = end;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getKey() {
        return key;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Concatenation prints an absent bound as "null". For example, key "a", start null and end
        // 10 yield strings[4], "a", strings[2], "null", strings[3], "10".
        return strings[4] + key + strings[2] + start + strings[3] + end;
    }

    /**
     * The handler must implement RangedCommandVisitor, or the cast fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RangedCommandVisitor) handler).visit(this);
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    static Class cachedClass;
    private static final String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")),
    };

    /**
     * Converts ClassNotFoundException into a NoClassDefFoundError that carries it as the cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is pre-XORed, with 0x1e.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x1e;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key index is i % 5. For example, index 2 uses 0x6F.
            temp[i] ^= (i % 5 == 0) ?
                    0x00000027 :
                    (i % 5 == 1) ?
                            0x00000031 :
                            (i % 5 == 2) ?
                                    0x0000006F :
                                    (i % 5 == 3) ?
                                            0x0000001D :
                                            0x0000001E;
        }
        return new String(temp).intern();
    }
}
