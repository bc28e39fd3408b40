/*
 * Writes and reads Object[] values as an element count followed by each element in
 * ObjectSerializer's class-name-plus-payload form. It follows the BinarySerializerEntry contract,
 * so a registry can look it up through getSupportedClass, which resolves the array class lazily
 * and caches it in objectArrayClass. Both directions read the public flag
 * StringSerializer.stopAfterFirst. When the flag is set they handle only the first element, while
 * the count written or read still covers the whole array.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectArraySerializer implements BinarySerializerEntry {

    private static final String arrayClassName = charsToXorString(stringToChars(""));
    static Class objectArrayClass;

    public Class getSupportedClass() {
        return objectArrayClass == null ? (objectArrayClass = loadClass(arrayClassName)) : objectArrayClass;
    }

    public void serialize(Object objectArray, OutputStream stream) throws IOException {
        // The flag is read once on entry, so a change made during the loop does not affect this
        // call.
        boolean stopAfterFirst = StringSerializer.stopAfterFirst;
        // A non-array argument fails here with ClassCastException before anything is written.
        Object[] array = (Object[]) objectArray;
        IntSerializer.serialize(array.length, stream);
        for (int i = 0; i < array.length; i++) {
            // Each element is written with its class name; a null element makes ObjectSerializer
            // throw NullPointerException from getClass.
            ObjectSerializer.serialize(array[i], stream);
            if (stopAfterFirst) {
                // The full length was already written, so the output holds that count but only one
                // element.
                return;
            }
        }
    }

    public Object deserialize(InputStream stream) throws IOException {
        boolean stopAfterFirst = StringSerializer.stopAfterFirst;
        // A zero count yields an empty array and no element reads; a negative count throws
        // NegativeArraySizeException.
        Object[] array = new Object[(int) IntSerializer.deserialize(stream)];
        for (int i = 0; i < array.length; i++) {
            array[i] = ObjectSerializer.deserialize(stream);
            if (stopAfterFirst) {
                // When the flag is set the array keeps its full length, but every slot after index
                // 0 stays null.
                return array;
            }
        }
        return array;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single character is XORed with 0x40 before the repeating key is applied.
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating XOR key.
    private static String charsToXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index i uses key number i % 5; for example, index 6 maps to slot 1 and uses key 76.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
