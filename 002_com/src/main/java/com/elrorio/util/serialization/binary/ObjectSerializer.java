/*
 * Writes any object as its class name followed by a payload from the BinarySerializerEntry that
 * BinarySerializersMap finds for that class. Reading reverses this: it reads the name, loads the
 * class and lets the matching entry read the payload. Writing and reading must therefore use the
 * same registry contents. errorPrefix starts the message of the IOException thrown when no entry
 * exists.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectSerializer {

    private static final String errorPrefix = charsToXorString(stringToChars(""));


    public static void serialize(Object object, OutputStream stream) throws IOException {
        // A null object throws NullPointerException here, before anything is written.
        Class clazz = object.getClass();
        // The class name is written before the lookup, so if no serializer is found the stream
        // already holds a name with no payload after it.
        StringSerializer.serialize(clazz.getName(), stream);
        BinarySerializerEntry serializer = BinarySerializersMap.findSerializer(clazz);
        if (serializer == null) {
            throw new IOException(errorPrefix + clazz);
        }
        serializer.serialize(object, stream);

    }

    public static Object deserialize(InputStream stream) throws IOException {
        String className = StringSerializer.deserialize(stream);
        try {
            BinarySerializerEntry serializer = BinarySerializersMap.findSerializer(
                    Class.forName(className, false, ObjectSerializer.class.getClassLoader()));
            if (serializer == null) {
                throw new IOException(errorPrefix + className);
            }
            return serializer.deserialize(stream);
        } catch (ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException is kept; the exception itself is not
            // attached as a cause.
            throw new IOException(e.getMessage());
        }
    }

    private ObjectSerializer() {
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x40 first.
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating XOR key.
    private static String charsToXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 9 gives 9 % 5 = 4, which falls to the default key 64.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 17;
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
