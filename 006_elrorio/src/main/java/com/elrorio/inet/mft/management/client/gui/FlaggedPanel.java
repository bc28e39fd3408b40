/*
 * An ActionEditorPanel that passes the caller's flag to the superclass constructor, together with
 * a fixed class. That class is found by name and cached in firstUse. The name is built at class
 * initialization by xorBytes and then xorToString, and loadClass turns a missing class into
 * NoClassDefFoundError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class FlaggedPanel extends ActionEditorPanel {

    public FlaggedPanel(EventContext context, boolean flag) {
        // The class is resolved only while firstUse is null; later instances reuse the cached
        // value.
        super(context, firstUse == null ? (firstUse = loadClass(className)) : firstUse, flag);
    }

    static Class loadClass(String forName) {
        try {
            return Class.forName(forName);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Prepares the characters of an encoded string constant.
    private static char[] xorBytes(String key) {
        final char[] ret = key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR, on top of xorToString's position-0
            // value.
            ret[0] ^= '#';
        }
        return ret;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorToString(char[] private_key) {
        char[] input = private_key;
        int size = private_key.length;
        int values = 105;
        for (int i = 0; i < size; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 48;
                    break;
                }
                case 1: {
                    values = 100;
                    break;
                }
                case 2: {
                    values = 125;
                    break;
                }
                case 3: {
                    values = 70;
                    break;
                }
                case 4: {
                    values = 35;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 4, for example, uses 35.
            // The starting value 105 is never applied.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
    static Class firstUse;
    private static final String className = xorToString(xorBytes(""));
}
