/*
 * Passes ActionPanel a Class object loaded by name along with the given flag. The lookup runs on
 * the first constructor call and is then cached in superClass for every later instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ContextBoundPanel extends ActionPanel {

    static Class superClass;

    public ContextBoundPanel(EventContext eventContext, boolean flag) {
        super(eventContext, superClass == null ? (superClass = loadClass(name)) : superClass, flag);
    }

    /**
     * Turns a failed lookup into an unchecked NoClassDefFoundError that carries the original
     * exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x49;
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? 37 : i % 5 == 1 ? 31 : i % 5 == 2 ? 43 : i % 5 == 3 ? 28 : 73;
        return new String(c).intern();
    }

    private static final String name = decodeString(toXorChars(""));
}
