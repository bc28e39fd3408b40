/*
 * IOException for network failures. Its wrapping constructor turns another exception into a
 * message naming that exception's class and text.
 */
package com.elrorio.inet;

import java.io.IOException;

public class NetworkException extends IOException {
    private static final String[] strings;

    static {
        String[] array = new String[2];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        strings = array;
    }

    public NetworkException() {
    }

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Exception e) {
        // The message is strings[1], the class name, strings[0], then the message. A null message
        // from e is appended as the text "null".
        this(new StringBuffer().append(strings[1]).append(e.getClass().getName()).append(strings[0]).append(e.getMessage()).toString());
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x34;
        return c;
    }

    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            // The XOR key is chosen by index mod 5, and the result is interned.
            chars[i] ^= i % 5 == 0 ? 0x37 : i % 5 == 1 ? 0x1c : i % 5 == 2 ? 0x11 : i % 5 == 3 ? 0x32 : 0x34;
        }
        return new String(chars).intern();
    }
}
