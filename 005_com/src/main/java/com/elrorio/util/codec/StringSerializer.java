/*
 * Frames a string by encoding it with a Charset and handing the bytes to ByteArraySerializer,
 * which prefixes them with a four-byte length. Reading reverses this: the length-prefixed bytes
 * are read and decoded with the given charset. Static methods cover explicit, big-endian and
 * little-endian prefix orders. An instance fixes both the order and the charset.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringSerializer implements StreamCodec<String> {

    public static void writeString(String value, ByteConverter order, Charset charset, OutputStream os) throws IOException {
        // The prefix counts encoded bytes, not characters; in UTF-8 "é" gets a length of 2.
        ByteArraySerializer.writeBytes(value.getBytes(charset), order, os);
    }

    public static void writeString(String value, Charset charset, OutputStream os) throws IOException {
        // No ByteConverter is passed, so the prefix is big-endian via ByteArraySerializer's
        // BigEndianCodec default.
        ByteArraySerializer.writeBytes(value.getBytes(charset), os);
    }

    public static void writeStringLe(String value, Charset charset, OutputStream os) throws IOException {
        ByteArraySerializer.writeBytesLe(value.getBytes(charset), os);
    }

    public static String readString(ByteConverter order, Charset charset, InputStream is) throws IOException {
        // The charset must match the one used for writing, or the decoded text will differ from
        // what was written.
        return new String(ByteArraySerializer.readBytes(order, is), charset);
    }

    public static String readString(Charset charset, InputStream is) throws IOException {
        return new String(ByteArraySerializer.readBytes(is), charset);
    }

    public static String readStringLe(Charset charset, InputStream is) throws IOException {
        return new String(ByteArraySerializer.readBytesLe(is), charset);
    }

    private final ByteConverter order;
    private final Charset charset;

    /**
     * Order and charset are kept together so that write and read on the same instance round-trip.
     */
    public StringSerializer(ByteConverter order, Charset charset) {
        this.order = order;
        this.charset = charset;
    }

    @Override
    public void write(String value, OutputStream os) throws IOException {
        writeString(value, order, charset, os);
    }

    @Override
    public String read(InputStream is) throws IOException {
        return readString(order, charset, is);
    }

}
