/*
 * A command that carries a fixed count and passes 0L as the second superclass argument. Its name
 * and its parameter text are built from static string constants created when the class loads.
 * getParametersString places the inherited requestId and the count between those constants. The
 * command has no children and accept does nothing, so a handler visiting it gets no callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

public class CountedEvent extends AbstractCommand {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] strings =
        { decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")) };

    //~ Instance fields --------------------------------------------------------

    private final int count;

    //~ Constructors -----------------------------------------------------------

    public CountedEvent(Session session, int count) {
        super(session, 0L);
        this.count = count;
    }

    //~ Methods ----------------------------------------------------------------

    public int getCount() {
        return count;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The output order is strings[2], requestId, strings[1], count; with requestId 7 and count
        // 3, the digits 7 and then 3 appear between the constants.
        StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        sb.append(requestId);
        sb.append(strings[1]);
        sb.append(count);

        return sb.toString();
    }

    protected List getChildren() {
        // Returns null, not an empty list, so anything walking children has to check for null.
        return null;
    }

    /**
     * The empty body means no handler method is ever invoked for this command.
     */
    protected void accept(EventHandler handler) { }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        // XORs a lone character with 126, the same value decodeString uses for positions 4, 9, 14
        // and so on.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 126);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // Each character is XORed in place with one of five keys chosen by i % 5, and the array
        // itself becomes the result.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x6c;
                break;
            case 1:
                key = 0x4a;
                break;
            case 2:
                key = 0x42;
                break;
            case 3:
                key = 0x14;
                break;
            default:
                key = 126;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
