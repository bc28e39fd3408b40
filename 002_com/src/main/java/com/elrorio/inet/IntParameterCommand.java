/*
 * Carries a non-negative index as a command for a session and dispatches itself to an
 * IntParameterCommandHandler. It reports a fixed name and a parameter string that ends with the
 * index.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class IntParameterCommand extends Command {
    private final int index;
    static Class classRef;
    private static final String[] texts;

    public IntParameterCommand(Session session, int index) {
        super(session);
        // The failure text from texts[2] and the index is built before the check, even for valid
        // indexes; -1 is rejected, while 0 is accepted.
        Assert.greaterOrEqual(index, 0L, (new StringBuffer()).append(texts[2]).append(index).toString());
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return texts[1];
    }

    public String getParametersString() {
        // For example, index 12 gives texts[0] followed by "12".
        return (new StringBuffer()).append(texts[0]).append(index).toString();
    }

    /**
     * A handler of any other type fails this cast with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((IntParameterCommandHandler)handler).handle(this);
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
                    keys = 86;
                    break;

                case 1:
                    keys = 25;
                    break;

                case 2:
                    keys = 103;
                    break;

                case 3:
                    keys = 18;
                    break;

                default:
                    keys = 71;
                    break;
            }
            chars[caret] ^= keys;
        }
        return (new String(chars)).intern();
    }

    static  {
        // texts[0] is the parameter label, texts[1] the name and texts[2] the failure text prefix;
        // one-character texts get an extra XOR first.
        String values[] = new String[3];
        String s = "";
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x47;
        s = decodeString(chars);
        values[0] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x47;
        s = decodeString(chars);
        values[1] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x47;
        s = decodeString(chars);
        values[2] = s;
        texts = values;
    }
}
