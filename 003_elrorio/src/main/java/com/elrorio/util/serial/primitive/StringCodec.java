package com.elrorio.util.serial.primitive;

import com.elrorio.util.ByteOrder;
import com.elrorio.util.CharsetUtils;
import com.elrorio.util.DefaultByteOrder;
import com.elrorio.util.FixedByteOrder;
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

    private final ByteOrder order;

    private final String charset;

    public static void writeStringWithOrder(String text, ByteOrder order, String charset, OutputStream outputStream) throws IOException {
        byte[] data = CharsetUtils.getBytes(text, charset);
        ByteArrayCodec.writeWithOrder(data, order, outputStream);
    }

    public static void writeString(String value, String charset, OutputStream outputStream) throws IOException {
        writeStringWithOrder(value, DefaultByteOrder.INSTANCE, charset, outputStream);
    }

    public static void writeStringFixedOrder(String text, String charset, OutputStream outputStream) throws IOException {
        writeStringWithOrder(text, FixedByteOrder.INSTANCE, charset, outputStream);
    }

    public static String readStringWithOrder(ByteOrder order, String charset, InputStream inputStream) throws IOException {
        byte[] bytes = ByteArrayCodec.readWithOrder(order, inputStream);
        return CharsetUtils.newString(bytes, charset);
    }

    public static String readString(String charset, InputStream inputStream) throws IOException {
        return readStringWithOrder(DefaultByteOrder.INSTANCE, charset, inputStream);
    }

    public static String readStringFixedOrder(String charset, InputStream inputStream) throws IOException {
        return readStringWithOrder(FixedByteOrder.INSTANCE, charset, inputStream);
    }

    public StringCodec(ByteOrder order, String charset) {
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
