/*
 * Wraps ByteArraySerializer for raw length-prefixed byte strings and StringSerializer for text in
 * US-ASCII or UTF-8. It also holds one static String array that MpintCodec and NameListCodec read
 * and that NameListCodec.format can replace.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.ByteArraySerializer;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringCodec {

    static {
        if (getCache() == null) {
            setCache(new String[3]);
        }
    }

    private StringCodec() {
        // static helper class
    }

    public static byte[] readValue(InputStream input) throws IOException {
        return ByteArraySerializer.readBytes(input);
    }

    public static void writeValue(byte[] bytes, int offset, int sizeInBytes, OutputStream output) throws IOException {
        ByteArraySerializer.writeBytes(bytes, offset, sizeInBytes, output);
    }

    public static void writeValue(byte[] bytes, OutputStream output) throws IOException {
        ByteArraySerializer.writeBytes(bytes, output);
    }

    public static String readUsAsciiValue(InputStream input) throws IOException {
        return StringSerializer.readString(StandardCharsets.US_ASCII, input);
    }

    public static void writeUsAsciiValue(String string, OutputStream output) throws IOException {
        StringSerializer.writeString(string, StandardCharsets.US_ASCII, output);
    }

    public static String readUtf8Value(InputStream input) throws IOException {
        return StringSerializer.readString(StandardCharsets.UTF_8, input);
    }

    public static void writeUtf8Value(String string, OutputStream output) throws IOException {
        StringSerializer.writeString(string, StandardCharsets.UTF_8, output);
    }

    public static void setCache(String[] cache) {
        StringCodec.cache = cache;
    }

    public static String[] getCache() {
        return cache;
    }

    /**
     * Declared after the static block and without an initializer; adding "= null" here would run
     * after the block and reset the array it set.
     */
    private static String[] cache;
}
