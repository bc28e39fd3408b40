/*
 * A command that carries a session, an inherited long id and an int size, and is dispatched to a
 * SizedCommandVisitor. Nine public int constants with the values 0 through 8 are exposed for
 * callers. The name and parameter text come from a static string table built at class load.
 */
package com.elrorio.inet;


import com.elrorio.util.event.EventHandler;

public class SizedCommand extends AbstractCommand {
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final int size;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public SizedCommand(Session session, long id, int size) {
        super(session, id);
        // The size is stored without any range check, so zero and negative values are accepted.
        this.size = size;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public int getSize() {
        return size;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // The id comes before the size, which takes strings[1] first and strings[0] second. For
        // example, id 12 with size 512 yields strings[1] "12" strings[0] "512".
        return strings[1] + id + strings[0] + size;
    }

    /**
     * The handler must implement SizedCommandVisitor, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SizedCommandVisitor) handler).visit(this);
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    };

    /**
     * Only a one-character input gets the extra XOR with 0x5e.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x5e;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key is chosen by index modulo 5. For example, index 8 uses 0x4F.
            temp[i] ^= (i % 5 == 0) ?
                    0x0000006D :
                    (i % 5 == 1) ?
                            0x00000049 :
                            (i % 5 == 2) ?
                                    0x0000005F :
                                    (i % 5 == 3) ?
                                            0x0000004F :
                                            0x0000005E;
        }
        return new String(temp).intern();
    }
}
