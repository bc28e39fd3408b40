/*
 * Writes strings as byte arrays through ByteArraySerializer after encoding them with a charset,
 * and reads them back by decoding those bytes. The one-argument forms use DEFAULT_CARSET, so
 * writing and reading must agree on the charset. The class also holds the global stopAfterFirst
 * flag, which ObjectArraySerializer reads.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.codec.ByteArraySerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer {

    private static final String DEFAULT_CARSET = charsToXorString(stringToChars(""));

    /**
     * This is public, mutable and shared by every thread; when set, ObjectArraySerializer handles
     * only the first element of each array.
     */
    public static boolean stopAfterFirst;

    private StringSerializer() {
    }

    public static String deserialize(InputStream stream) throws IOException {
        return deserialize(stream, DEFAULT_CARSET);
    }

    public static String deserialize(InputStream stream, String charset) throws IOException {
        byte[] array = ByteArraySerializer.readBytes(stream);
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(array, charset);
    }

    public static void serialize(String string, OutputStream stream) throws IOException {
        serialize(string, stream, DEFAULT_CARSET);
    }

    public static void serialize(String string, OutputStream stream, String charset) throws IOException {
        // A null string throws NullPointerException here, before any bytes are written.
        ByteArraySerializer.writeBytes(string.getBytes(charset), stream);
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x19 before the repeating key is applied.
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating XOR key.
    private static String charsToXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; index 5 wraps back to slot 0 and uses 81.
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
