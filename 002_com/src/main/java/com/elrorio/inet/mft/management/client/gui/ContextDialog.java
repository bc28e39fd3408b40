/*
 * Dialog panel that passes ActionPanel the event context, a class looked up by the name in
 * className, and the editable flag; all other behaviour is inherited.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ContextDialog extends ActionPanel {

    private static final String className = decode(decodeChars(""));

    public ContextDialog(EventContext context, boolean editable) {
        // loadClass runs on each construction, so a missing class surfaces as NoClassDefFoundError
        // from this constructor.
        super(context, loadClass(className), editable);
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decoding of the masked string constants of this class.
    private static char[] decodeChars(String s) {
        // Alters only single-character inputs, by one XOR applied before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The XOR key for each character is chosen by its index modulo 5, and the decoded result
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
