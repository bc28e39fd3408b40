/*
 * Declares string keys for HTTP-specific options on top of those inherited from VfsOptions. Two
 * keys are set in their declarations and four in the static block, in textual order, and each is
 * built once when the class is initialized.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VfsOptions;

/** Options available for http */
public class HttpOptions extends VfsOptions {

    public static final String REDIRECTION_URL;
    public static final String SHOW_LOGIN_INFO = fromXorChars(toXorChars(""));
    public static final String SHOW_ACCOUNT_LINK;
    public static final String SHOW_BUTTONS_SHORTCUT;
    public static final String CONNECTION_TIMEOUT;
    public static final String SHOW_TRANSFER_TYPE_OPT = fromXorChars(toXorChars(""));

    static {
        CONNECTION_TIMEOUT = fromXorChars(toXorChars(""));
        SHOW_BUTTONS_SHORTCUT = fromXorChars(toXorChars(""));
        SHOW_ACCOUNT_LINK = fromXorChars(toXorChars(""));
        REDIRECTION_URL = fromXorChars(toXorChars(""));
    }

    /**
     * Only a one-character input is altered, by a single XOR; any other input passes through as a
     * char array.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a value picked by its position modulo 5, and the
     * result is interned, so equal keys share one instance.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int v = 73;
            switch (i % 5) {
                case 3:
                    v = 38;
                    break;
                case 2:
                    v = 84;
                    break;
                case 1:
                    v = 126;
                    break;
                case 0:
                    v = 92;
                    break;
            }
            chars[i] ^= v;
        }
        return new String(chars).intern();
    }
}
