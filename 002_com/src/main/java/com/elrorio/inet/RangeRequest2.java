/*
 * Command naming a required folder with optional start and end bounds, both checked in the
 * constructor. getParametersString reports the folder and both bounds behind static labels. accept
 * dispatches to a handler cast to BaseTaskRunner. The class also keeps a package-visible
 * cachedClass field and a loadClass helper that turns a missing class into NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.BaseTaskRunner;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest2 extends Command {

    private final String folder;
    private final Long start;
    private final Long end;

    static Class cachedClass;
    private static final String[] encodedStrings = new String[] {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * A null bound is left unset and skips its check. A start that is given is checked to lie
     * within 0 and end inclusive, and an end that is given must be at least 0. For example, start
     * 10 with end 5 fails the check, while start 0 with end 0 passes.
     */
    public RangeRequest2(Session session, String folder, Long start, Long end) {
        super(session);
        Assert.isValidString(folder);
        this.folder = folder;

        if (start != null) {
            Assert.inRangeInclusive(start, 0L, end, encodedStrings[0]);
        }
        if (end != null) {
            Assert.greaterOrEqual(end, 0L, encodedStrings[0]);
        }

        this.start = start;
        this.end = end;
    }

    public String getFolder() {
        return folder;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public String getName() {
        return encodedStrings[1];
    }

    /**
     * A null bound is appended as the text "null" by StringBuffer.append(Object).
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(encodedStrings[4]).append(folder)
                .append(encodedStrings[2]).append(start)
                .append(encodedStrings[3]).append(end)
                .toString();
    }

    /**
     * A handler that is not a BaseTaskRunner raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((BaseTaskRunner)handler).handle(this);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the cause attached.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character input is altered, by XOR with 0x7F.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7F);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 45, 43, 83, 4, 127, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 45 : i%5 == 1 ? 43 : i%5 == 2 ? 83 : i%5 == 3 ? 4 : 127)));
        }

        return (new String(x)).intern();
    }

}
