/*
 * A command that holds a non-negative int index for a session and is dispatched to a
 * CommandVisitor4. Its name, its parameter prefix and its assertion message come from a
 * three-entry static table built at class load by XORing each character with a position-dependent
 * key.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class IndexedCommand extends Command {
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final int index;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public IndexedCommand(Session session, int index) {
        super(session);
        // The index is compared as a long against 0L, so 0 passes and -1 fails. The failure
        // message is strings[1] followed by the rejected index.
        Assert.greaterOrEqual(index, 0L, strings[1] + index);
        this.index = index;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public int getIndex() {
        return index;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // For example, index 7 yields strings[2] followed by "7".
        return strings[2] + index;
    }

    /**
     * The handler must implement CommandVisitor4, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandVisitor4) handler).visit(this);
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    static Class cachedClass;
    private static final String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")),
    };

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError so static callers need
     * no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input gets the extra XOR with 0x24.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x24;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key cycles through five constants by index modulo 5. For example, index 3 uses
            // 0x39.
            temp[i] ^= (i % 5 == 0) ?
                    0x0000002F :
                    (i % 5 == 1) ?
                            0x00000041 :
                            (i % 5 == 2) ?
                                    0x00000034 :
                                    (i % 5 == 3) ?
                                            0x00000039 :
                                            0x00000024;
        }
        return new String(temp).intern();
    }
}
