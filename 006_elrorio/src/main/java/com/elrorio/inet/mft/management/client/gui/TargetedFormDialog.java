/*
 * Opens an ActionEditorPanel for one fixed class, resolved by name from a string derived at class
 * load and cached in a static field after the first construction; the caller's flag is passed
 * through unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class TargetedFormDialog extends ActionEditorPanel {
    private static final String targetClassName = xorToString(xorBytes(""));
     static Class resolvedClass;

    public TargetedFormDialog(EventContext context, boolean skipFlag) {
        // The class is loaded on the first construction and reused by later ones.
        super(context, resolvedClass == null ? (resolvedClass = loadClass(targetClassName)) : resolvedClass, skipFlag);
    }

     /**
      * A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException as its
      * cause.
      */
     static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A single-character input gets a pre-XOR with 0x50.
     */
    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x50);
        return chars;
    }

    /**
     * Key per index modulo 5 is 85, 83, 29, 113, 80; chars are changed in place, then interned.
     */
    private static String xorToString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch(i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 85);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 83);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 29);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 113);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 80);
            }
        }

        return (new String(chars)).intern();
    }
}
