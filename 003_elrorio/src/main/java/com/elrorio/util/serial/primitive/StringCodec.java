/*
 * Writes strings as charset-encoded bytes framed by ByteArrayCodec's 4-byte length prefix, and
 * reads them back the same way. The static helpers choose the byte order of the prefix: big-endian
 * by default, little-endian for the FixedOrder variants, or an explicit order. Instances use the
 * order and charset passed to the constructor. Writer and reader must agree on both, because the
 * prefix counts encoded bytes, not characters.
 */
package com.elrorio.util.serial.primitive;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.CharsetUtils;
import com.elrorio.util.LittleEndianCodecImpl;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides an implementation of {@linkplain ObjectCodec}
 * for length prefixed strings in a given character encoding.
 *
 * @see ByteArrayCodec
 * @see CharsetUtils
 */
public class StringCodec implements ObjectCodec<String> {

    private final ByteConverter order;

    private final String charset;

    public static void writeStringWithOrder(String text, ByteConverter order, String charset, OutputStream outputStream) throws IOException {
        // The length written is the encoded byte count. For example, "é" in UTF-8 encodes to 2
        // bytes, so the prefix holds 2 although the string has one character.
        byte[] data = CharsetUtils.getBytes(text, charset);
        ByteArrayCodec.writeWithOrder(data, order, outputStream);
    }

    public static void writeString(String value, String charset, OutputStream outputStream) throws IOException {
        writeStringWithOrder(value, BigEndianCodec.INSTANCE, charset, outputStream);
    }

    public static void writeStringFixedOrder(String text, String charset, OutputStream outputStream) throws IOException {
        writeStringWithOrder(text, LittleEndianCodecImpl.INSTANCE, charset, outputStream);
    }

    public static String readStringWithOrder(ByteConverter order, String charset, InputStream inputStream) throws IOException {
        // The negative-length check and chunked reading come from ByteArrayCodec. Decoding starts
        // only after all declared bytes have been read.
        byte[] bytes = ByteArrayCodec.readWithOrder(order, inputStream);
        return CharsetUtils.newString(bytes, charset);
    }

    public static String readString(String charset, InputStream inputStream) throws IOException {
        return readStringWithOrder(BigEndianCodec.INSTANCE, charset, inputStream);
    }

    public static String readStringFixedOrder(String charset, InputStream inputStream) throws IOException {
        return readStringWithOrder(LittleEndianCodecImpl.INSTANCE, charset, inputStream);
    }

    /**
     * Neither argument is checked here, so a bad order or charset only shows up on the first read
     * or write.
     */
    public StringCodec(ByteConverter order, String charset) {
        this.order = order;
        this.charset = charset;
    }

    public void write(String text, OutputStream outputStream) throws IOException {
        writeStringWithOrder(text, order, charset, outputStream);
    }

    public String read(InputStream inputStream) throws IOException {
        return readStringWithOrder(order, charset, inputStream);
    }

}
