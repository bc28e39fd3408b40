/*
 * Turns a Serializable object into a text string by Java serialization followed by Base64Format,
 * and back again by the reverse steps.
 */
package com.elrorio.util.codec;

import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializes an object into a string using Base64 encoding.
 */
public class ObjectStrings {

    public static String serialize(Serializable s) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(s);
        // Closing the object stream flushes its buffered bytes into the byte array; reading the
        // array before this could miss data.
        objectOutputStream.close();
        return Base64Format.formatData(byteArrayOutputStream.toByteArray());
    }

    /**
     * Expects text produced by serialize; the decoded bytes must form a complete Java
     * serialization stream.
     */
    public static Serializable deserialize(String s) throws Exception {
        byte[] serialized = Base64Format.parseData(s);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serialized);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        return (Serializable) objectInputStream.readObject();
    }

    private ObjectStrings() {
    }
}
