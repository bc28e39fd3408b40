/*
 * Holds the option keys for HTTP settings stored through ConfigTableModel. Each key is built once,
 * during class initialization, by passing a literal through toKeyChars and then decryptString. The
 * keys are interned strings and never change afterwards.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.ConfigTableModel;

public class HttpOptions extends ConfigTableModel {
    public static final String SHOW_ACCOUNT_LINK;
    public static final String SHOW_TRANSFER_TYPE_OPT;
    public static final String REDIRECTION_URL;
    public static final String SHOW_LOGIN_INFO;
    public static final String SHOW_BUTTONS_SHORTCUT;
    public static final String CONNECTION_TIMEOUT;

    static {
        // Runs once when the class loads. Every constant is final, so this block is the only place
        // they can be given values.
        SHOW_ACCOUNT_LINK = decryptString(toKeyChars(""));
        SHOW_TRANSFER_TYPE_OPT = decryptString(toKeyChars(""));
        SHOW_LOGIN_INFO = decryptString(toKeyChars(""));
        REDIRECTION_URL = decryptString(toKeyChars(""));
        SHOW_BUTTONS_SHORTCUT = decryptString(toKeyChars(""));
        CONNECTION_TIMEOUT = decryptString(toKeyChars(""));
    }

    /**
     * For input of exactly one character, XORs that character with 118 before decryptString runs.
     * decryptString then XORs index 0 with 62, so the net mask on a lone character is 118 XOR 62,
     * which is 72. Longer inputs are passed on unchanged.
     */
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length==1) chars[0]^=118;
        return chars;
    }

    // XOR-decodes a constant with a repeating five-value key
    private static String decryptString(char[] chars) {
        // Works on the caller's array in place, because result and target are the same array as
        // chars.
        char[] result = chars;
        int length = result.length;
        for(int index=0;length>index;index++) { char[] target = result;
            int position = index;
            char current = target[position];
            char key;
            // The key repeats every five positions, so index 7 uses the case-2 value of 99.
            // Applying the same XOR twice restores the input.
            switch(index%5) {
                case 0:
                    key = (char)62;
                    break;
                case 1:
                    key = (char)52;
                    break;
                case 2:
                    key = (char)99;
                    break;
                case 3:
                    key = (char)48;
                    break;
                default:
                    key = (char)118;
                    break;
            }
            target[position] = (char)(current^key);
        }
        // Interning makes each key the canonical instance for its text, so identical keys share
        // one String object.
        return new String(result).intern();
    }
}
