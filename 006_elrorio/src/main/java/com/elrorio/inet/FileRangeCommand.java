/*
 * A command that names a file path and an optional byte range, where start and end are nullable
 * Longs. The constructor requires the path to pass Assert.isValidString and checks each bound that
 * is present before storing it. accept passes the command to an EventVisitor2. cachedClass and
 * loadClass let callers look up a class by name once and keep it, turning a missing class into
 * NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <p>Contained information:
 * <ul>
 * <li>the name of the file</li>
 * <li>the start position</li>
 * <li>the stop position</li>
 * </ul>
 */
public final class FileRangeCommand extends Command {
    private final String path;
    private final Long start;
    private final Long end;
    static Class cachedClass;

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        49, 8, 33, 76, 116
    };

    private static final String[] strings = {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    public FileRangeCommand(Session session, String path, Long start, Long end) {
        super(session);
        Assert.isValidString(path);
        this.path = path;
        if (start != null) {
            // When start is given it must lie in 0..end inclusive. For example, start 10 with end
            // 100 passes, and start 150 with end 100 fails.
            Assert.inRangeInclusive(start, 0L, end, strings[4]);
        }
        if (end != null) {
            // When end is given it only has to be non-negative; a null bound is stored as null.
            Assert.greaterOrEqual(end, 0L, strings[4]);
        }
        this.start = start;
        this.end = end;
    }

    public String getPath() {
        return path;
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
        // StringBuffer.append(Object) writes "null" for an absent bound, so an open range still
        // yields a complete summary.
        return (new StringBuffer()).append(strings[1]).append(path).append(strings[3]).append(start).
            append(strings[2]).append(end).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((EventVisitor2) eventhandler).handle(this);
    }

    static Class loadClass(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // The checked ClassNotFoundException is wrapped as an unchecked NoClassDefFoundError,
            // with the original kept as the cause, so the lazy class getters that call this need
            // no try block.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }
}
