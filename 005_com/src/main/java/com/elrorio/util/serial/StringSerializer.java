/*
 * Encodes strings with a given Charset and stores the bytes in ByteArraySerializer's
 * length-prefixed format. Its three static pairs mirror that class's prefix ordering choices, and
 * the instance methods use the order and charset fixed at construction.
 */
package com.elrorio.util.serial;

import com.elrorio.util.io.StreamReader;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringSerializer implements StreamCodec<String> {

    public static void writeStringWith(String value, StreamReader order, Charset charset, OutputStream stream) throws IOException {
        // The prefix limit applies to the encoded byte count, not the character count: in UTF-8,
        // 30000 characters such as 'é' encode to 60000 bytes.
        ByteArraySerializer.writeBytesWith(value.getBytes(charset), order, stream);
    }

    public static void writeString(String value, Charset charset, OutputStream stream) throws IOException {
        ByteArraySerializer.writeBytes(value.getBytes(charset), stream);
    }

    public static void writeStringReversed(String value, Charset charset, OutputStream stream) throws IOException {
        ByteArraySerializer.writeBytesReversed(value.getBytes(charset), stream);
    }

    public static String readStringWith(StreamReader order, Charset charset, InputStream stream) throws IOException {
        byte[] bytes = ByteArraySerializer.readBytesWith(order, stream);
        // Decoding must use the charset that wrote the bytes; another charset yields different
        // text rather than an error.
        return new String(bytes, charset);
    }

    public static String readString(Charset charset, InputStream stream) throws IOException {
        byte[] bytes = ByteArraySerializer.readBytes(stream);
        return new String(bytes, charset);
    }

    public static String readStringReversed(Charset charset, InputStream stream) throws IOException {
        byte[] bytes = ByteArraySerializer.readBytesReversed(stream);
        return new String(bytes, charset);
    }

    /**
     * Both fields are fixed at construction and shared by every write and read of the instance.
     */
    private final StreamReader byteOrder;
    private final Charset charset;

    public StringSerializer(StreamReader byteOrder, Charset charset) {
        this.byteOrder = byteOrder;
        this.charset = charset;
    }

    @Override
    public void write(String s, OutputStream outputStream) throws IOException {
        writeStringWith(s, byteOrder, charset,outputStream);
    }

    @Override
    public String read(InputStream inputStream) throws IOException {
        return readStringWith(byteOrder, charset, inputStream);
    }
}
