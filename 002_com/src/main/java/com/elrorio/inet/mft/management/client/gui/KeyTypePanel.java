/*
 * Builds an ActionPanel whose owner class is looked up by name the first time a panel is
 * constructed. Every later panel reuses that class from the static ownerClass field instead of
 * looking it up again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class KeyTypePanel extends ActionPanel {

    private static final String className =         decode(xorChars(""));

    public KeyTypePanel(EventContext context, boolean editable) {
        super(context, 
                ownerClass == null ? (ownerClass = loadClass(className)) : ownerClass,
                editable);
    }
    
    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original as its cause, so the constructor, which calls this inside its super(...)
     * argument, need not declare it.
     */
    static Class loadClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
    
    // First step of decoding a masked string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Second step of decoding a masked string constant.
    private static String decode(char[] arr) {
        int n = arr.length;
        for (int i = 0; i<n; ++i) {            
            char c = arr[i];switch (i % 5) {
        case 0:c ^= 0x1C;break;
        case 1:c ^= 0x53;break;
        case 2:c ^= 0x3C;break;
        case 3:c ^= 0x65;break;
        default:
            c ^= 0x36;break;
        }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
    
    /**
     * Shared by all instances; it is null until the first constructor call fills it.
     */
    static Class ownerClass;

}
