/*
 * Registers each subclass instance as a FileDescriptorEventHandler with an EventContext when it is
 * constructed, binding it under a Class object that is resolved by name. The first constructor to
 * run loads that class and stores it in a static field, and later instances reuse it. The class
 * name comes from a stored character sequence that decodeString and requireCharArray turn into a
 * string during static initialization, before any constructor can run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractEventBinder implements FileDescriptorEventHandler {

    /**
     * The context this handler is bound to; subclasses cannot replace it after construction.
     */
    private final EventContext context;

    protected AbstractEventBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The binding class is loaded on first use and then cached. The assignment inside the
        // conditional both fills the static field and supplies the argument.
        this.context.bind(bindingClass == null ?
                        AbstractEventBinder.bindingClass = loadClass(eventClassName) :
                        bindingClass, this);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, which is unchecked, and keeps the
     * ClassNotFoundException as its cause so constructors need no throws clause.
     */
    static Class loadClass(String signature) {
        try {
            return Class.forName(signature);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    static Class bindingClass;
    public static boolean active;
    private static final String eventClassName = decodeString(requireCharArray(""));

    private static char[] requireCharArray(String key) {
        char[] value = key.toCharArray();
        // Only a one-character input is changed here, by XOR with a fixed key. Empty and longer
        // inputs are returned as they are.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 58);
        }
        return value;
    }

    private static String decodeString(char[] data) {
        int length;
        // Each character is XORed in place with one of five keys, chosen by its index modulo 5, so
        // index 7 uses the same key as index 2. An empty array skips the loop.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 47;
                    break;
                default:
                    mask = 58;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        // Interning lets equal decoded strings share one instance.
        return new String(data).intern();
    }   
}
