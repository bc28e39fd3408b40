/*
 * Converts between String and byte[] using the charset held in CHARSET, and puts any failure in
 * either direction inside Converter.ConvertionException. encode and decode are inverses when both
 * use the same charset.
 */
package com.elrorio.util.serialization.streamcodec.converters;

import com.elrorio.util.serialization.streamcodec.Converter;

public class UTF8StringConverter implements Converter {

    private static final String CHARSET = charsToXorString(stringToChars(""));

    public Object encode(Object obj) throws Converter.ConvertionException {
        try {
            // A non-String argument (ClassCastException), a null argument or an unknown charset is
            // caught below and wrapped, so callers see only ConvertionException.
            return ((String) obj).getBytes(CHARSET);
        } catch (Exception e) {
            throw new Converter.ConvertionException(e);
        }
    }

    public Object decode(Object obj) throws Converter.ConvertionException {
        try {
            // The argument must be a byte[]; as with encode, a wrong type or null is caught and
            // wrapped.
            return new String((byte[]) obj, CHARSET);
        } catch (Exception e) {
            throw new Converter.ConvertionException(e);
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single character is XORed with 0x42 first.
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating XOR key.
    private static String charsToXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 8 gives 8 % 5 = 3, so key 58 is applied.
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
