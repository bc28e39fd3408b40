/*
 * Makes a lowercase hex digest of a value: the value is encoded with a charset name decoded at
 * class load, digested by a new RenameWorkflow, and formatted so every byte takes exactly two hex
 * digits.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Hasher;

import com.elrorio.RenameWorkflow;
import com.elrorio.util.StringTools;

public class SHA1Hasher implements Hasher {

    private static final String encoding = decryptChars(prepareChars(""));

    public SHA1Hasher() {
    }

    public String createHash(String salt, String value) {
        try {
            // Checked or unchecked, any failure here reaches callers as a RuntimeException
            // wrapping the cause.
            return formatData(new RenameWorkflow().digest(StringTools.encode(value, encoding)));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private String formatData(byte[] bytes) {
        StringBuffer passwordHex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Bytes 0 to 15 are padded with '0' (7 gives "07"). Negative bytes pass through &
            // 0xFF, so -1 becomes 255 and prints "ff", with no sign-extended "ffffffff".
            if (0 <= bytes[i] && bytes[i] < 16)
                passwordHex.append('0');
            passwordHex.append(Integer.toHexString(bytes[i] & 0xFF));
        }
        return passwordHex.toString().toLowerCase();
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 14);

        return chars;
    }

    /**
     * Since XOR undoes itself, each char is flipped by the key for its position modulo 5, and the
     * string is interned.
     */
    private static String decryptChars(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '[');
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 'f');
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ ')');
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ '^');
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 14);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
