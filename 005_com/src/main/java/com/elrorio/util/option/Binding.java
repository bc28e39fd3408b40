/*
 * Pairs an argument class with the Handler2 that fills arguments of exactly that class. Dispatcher
 * keys its lookup map by the type field and calls the handler it finds there. Both fields are
 * final and are checked for null at construction.
 */
package com.elrorio.util.option;

import com.elrorio.util.ArgChecks;

public class Binding {

    public final Class type;
    public final Handler2 handler;
    private static final String[] strings = { decode(""), decode("") };

    /**
     * Each argument goes through ArgChecks.checkNotNull before its field is assigned, and the
     * binding cannot change after it is built.
     */
    public Binding(Class type, Handler2 handler) {
        ArgChecks.checkNotNull(type);
        this.type = type;
        ArgChecks.checkNotNull(handler);
        this.handler = handler;
    }

    @Override
    public String toString() {
        return strings[0] + type + strings[1] + handler + '}';
    }

    // Decodes a string constant that is stored in encoded form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 127;
                    break;
            }
            // The key cycles through five values by index mod 5, and XOR with the same key is
            // self-inverse, so one pass restores the original char.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
