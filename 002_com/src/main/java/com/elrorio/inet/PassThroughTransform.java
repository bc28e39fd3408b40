/*
 * Cipher that leaves data unchanged, named to its CipherBase by cipherName. transform returns the
 * argument array itself, while transformRange copies a slice into a new array.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

public final class PassThroughTransform extends CipherBase {

    public static final String cipherName = xorDecode(toXorSeed(""));

    public PassThroughTransform() {
        super(cipherName);
    }

    public byte[] transform(byte[] bytes) {
        // Returns the same array object, so a caller that edits the result also edits the input.
        return bytes;
    }

    public byte[] transformRange(byte[] bytes, int start, int length) {
        boolean debugOld = debugEnabled;
        // A negative length fails here with NegativeArraySizeException, before any bytes are
        // copied.
        byte[] transformed = new byte[length];
        // Copies bytes[start] through bytes[start + length - 1]. System.arraycopy throws
        // IndexOutOfBoundsException if that range runs past the source, for example start 4 and
        // length 8 on a 10-byte array.
        System.arraycopy(bytes, start, transformed, 0, transformed.length);
        if (Event.debugEnabled)
            debugEnabled = !debugOld;
        return transformed;
    }

    /**
     * A single-character seed is XORed with 0x58; other seeds pass through.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x58);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] arg) {
        int length = arg.length;
        char[] bytes = arg;
        // The key is chosen by index modulo 5 through an if-chain, and the char literal 'u' is the
        // key for indexes 2, 7, 12. Each char is overwritten in place, and the result is interned.
        for (int index = 0; index < (length = length); index++) {
            char[] array = bytes;
            int idx = index;
            char result = array[idx];
            char key;
            if (index % 5 == 0)
                key = 82;
            else if (index % 5 == 1)
                key = 124;
            else if (index % 5 == 2)
                key = 'u';
            else if (index % 5 == 3)
                key = 21;
            else
                key = 88;
            array[idx] = (char) (result ^ key);
        }
        return new String(bytes).intern();
    }
}
