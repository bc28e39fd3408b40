/*
 * A command with no fields of its own. Its name is a constant, and its parameter text is a
 * constant prefix followed by the inherited requestId; requestId 12 gives the prefix and then 12.
 * accept dispatches to a NamedFlagVisitor by cast.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class NamedFlagEvent extends Command {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] strings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")) };

    //~ Constructors -----------------------------------------------------------

    public NamedFlagEvent(Session session) {
        super(session);
    }

    //~ Methods ----------------------------------------------------------------

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(requestId);

        return sb.toString();
    }

    protected void accept(EventHandler handler) {
        // A handler of any other type causes a ClassCastException.
        NamedFlagVisitor visitor = (NamedFlagVisitor) handler;
        visitor.visit(this);
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        if (result.length == 1) {
            // A single character is XORed with 110, the same value decodeString applies at every
            // fifth position.
            result[0] = (char) (result[0] ^ 110);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // The array is rewritten in place, with each character XORed by the key for i % 5, then
        // interned.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x78;
                break;
            case 1:
                key = 0x1A;
                break;
            case 2:
                key = 0x25;
                break;
            case 3:
                key = 0x31;
                break;
            default:
                key = 110;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
