/*
 * A command carrying one String value that is checked by Assert.isValidString and then fixed for
 * the object's life. getName returns strings[1], and getParametersString prefixes the value with
 * strings[0]. accept casts the handler to EventVisitor and calls its visit overload for this type.
 * Like NamedEvent2, it has a static cachedClass slot and a loadClass helper around Class.forName.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedStringEvent2 extends Command {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] strings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")) };

    //~ Instance fields --------------------------------------------------------

    private final String value;

    //~ Constructors -----------------------------------------------------------

    public NamedStringEvent2(Session session, String value) {
        super(session);

        // The check runs before the field is set, so a rejected value never reaches the object.
        Assert.isValidString(value);
        this.value = value;

    }

    //~ Methods ----------------------------------------------------------------

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        // Index 0 is the prefix here and index 1 is the name, the reverse of the order some
        // sibling classes use.
        sb.append(strings[0]);
        sb.append(value);

        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        // A handler that is not an EventVisitor causes a ClassCastException.
        EventVisitor visitor = (EventVisitor) handler;
        visitor.visit(this);
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        if (result.length == 1) {
            // XORs a lone character with 86, the same value as the last slot of decodeString's
            // cycle.
            result[0] = (char) (result[0] ^ 86);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // Five keys are applied in rotation by i % 5, changing the array in place, and the result
        // is interned.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 110;
                break;
            case 1:
                key = 18;
                break;
            case 2:
                key = 41;
                break;
            case 3:
                key = 23;
                break;
            default:
                key = 86;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

    /**
     * Starts as null, and no code in this class assigns it.
     */
    static Class cachedClass;

    /**
     * Any ClassNotFoundException becomes a NoClassDefFoundError that carries the original
     * exception as its cause.
     */
    static Class loadClass(String aClassName) {
        try {
            return Class.forName(aClassName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
