/*
 * Turns a Serializable object into a text string by Java-serializing it to bytes and passing them
 * to Base64Format.formatData. deserialize runs the reverse path through Base64Format.parseData and
 * an ObjectInputStream.
 */
package com.elrorio.util.codec;

import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Base64Serializer {

    public static String serialize(Serializable o) throws IOException {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final ObjectOutputStream oout = new ObjectOutputStream(bout);
        oout.writeObject(o);
        // Closing flushes the object stream's internal buffer into bout, so toByteArray sees the
        // complete stream.
        oout.close();
        return Base64Format.formatData(bout.toByteArray());
    }

    public static Serializable deserialize(String d) throws Exception {
        final byte[] data = Base64Format.parseData(d);

        final ByteArrayInputStream bin = new ByteArrayInputStream(data);
        final ObjectInputStream oin = new ObjectInputStream(bin);
        return (Serializable) oin.readObject();
    }

    private Base64Serializer() {
    }
}
