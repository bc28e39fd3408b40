/*
 * A command with no parameters, whose name is a fixed constant string and whose parameter text is
 * always empty. accept dispatches by casting the handler to NamedEventVisitor. The class also
 * holds a static cachedClass field and a loadClass helper that wraps Class.forName.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class NamedEvent2 extends Command {

    //~ Static fields/initializers ---------------------------------------------
    private static final String strings = decodeString(decodeChars(""));

    //~ Constructors -----------------------------------------------------------

    public NamedEvent2(Session session) {
        super(session);
    }

    //~ Methods ----------------------------------------------------------------

    public String getName() {
        return strings;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        // A handler of any other type causes a ClassCastException.
        NamedEventVisitor visitor = (NamedEventVisitor) handler;
        visitor.visit(this);
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        if (result.length == 1) {
            // Only one-character input is XORed, with 113, which is also decodeString's key for i
            // % 5 == 4.
            result[0] = (char) (result[0] ^ 113);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // XORs each character with a key chosen by its position modulo 5, modifying the array in
        // place before interning.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 1;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 57;
                break;
            case 3:
                key = 95;
                break;
            default:
                key = 113;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

    /**
     * Starts as null, and nothing in this class assigns it.
     */
    static Class cachedClass;

    static Class loadClass(String aClassName) {
        try {
            return Class.forName(aClassName);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into an Error, so callers need not
            // declare it, and keeps the original exception as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
