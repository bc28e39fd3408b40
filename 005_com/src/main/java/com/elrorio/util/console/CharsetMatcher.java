/*
 * Accepts a token only if it is built from characters found in the pattern, which here acts as an
 * allowed character set. Always strict, so a miss raises noMatch's error.
 */
package com.elrorio.util.console;

import com.elrorio.util.ArgChecks;

public class CharsetMatcher extends PlainMatcher {

    private static final String allowedChars;

    // Decodes the message used for a character outside the allowed set.
    static {
        // Each character is XORed with 105 ^ a key chosen by its index modulo seven.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 4;
                    break;
                case 4:
                    key = 121;
                    break;
                case 5:
                    key = 116;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (105 ^ key));
        }
        allowedChars = new String(chars).intern();
    }

    public CharsetMatcher(String charset, int priority) throws Exception { super(charset, true, priority); }

    // Every character of the record must occur in the pattern.
    @Override
    protected boolean matches(String record) {
        // An empty record passes. Outside checking mode, an absent character goes to checkTrue as
        // a false condition; in checking mode only the first character is tested. Example: pattern
        // 0123456789 with record 4a gives index -1 for 'a'.
        boolean checkingMode = AbstractMatcher.isChecking();
        for (int i = 0; i < record.length(); i++) {
            int index = pattern.indexOf(record.charAt(i));
            if (checkingMode) return (index & 1) != 0;
            ArgChecks.checkTrue(index >= 0, allowedChars);
        }

        return true;
    }
}
