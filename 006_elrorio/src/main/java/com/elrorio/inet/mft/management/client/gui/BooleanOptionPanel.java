/*
 * Builds an ActionEditorPanel whose option type is a class looked up by name at runtime. The class
 * is stored in a static field, so the lookup runs only while that field is null. The class name is
 * computed once, during class initialization, by the two character helpers below.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class BooleanOptionPanel extends ActionEditorPanel {
    /**
     * Null until the first panel is built; after that, every constructor reuses this Class instead
     * of calling Class.forName again.
     */
    static Class optionClass;

    public BooleanOptionPanel(EventContext context, boolean readOnly) {
        // The lookup sits inside the super argument because no statement may run before the
        // superclass constructor call.
        super(context, optionClass == null ? (optionClass = BooleanOptionPanel.loadClass(decodedName)) : optionClass, readOnly);
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError with the original as its cause.
     * Every throwable then passes through rethrow, so this method needs no throws clause.
     */
    static Class loadClass(String name) {
    	try {
    		try {
    			return Class.forName(name);
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError().initCause(exception);
    		}
    	} catch (Throwable throwable) {
    		throw rethrow(throwable);
    	}
    }
    private final static String decodedName = xorToString(xorBytes(""));
    /**
     * Only a one-character input is changed, XORed with the value the last key slot uses. Empty
     * and longer inputs come back unchanged.
     */
    private static char[] xorBytes(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1a;
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorToString(char chars[]) {
        int length = chars.length;
        char replacement[] = chars;
        for (int i = 0; length > i; i++) {
            char pos = replacement[i];
            switch (i % 5) {
                case 0: // '\0'
                    pos ^= 0x57;
                    break;

                case 1: // '\001'
                    pos ^= 0x55;
                    break;

                case 2: // '\002'
                    pos ^= 0x7f;
                    break;

                case 3: // '\003'
                    pos ^= 2;
                    break;

                default:
                    pos ^= 0x1a;
                    break;
            }
            replacement[i] = pos;
        }

        return (new String(replacement)).intern();
    }

    /**
     * The cast to T is erased at runtime, so a checked exception escapes undeclared. The
     * RuntimeException return type lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    	throw (T)throwable;
    }

}
