package com.elrorio.util.serial.primitive;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.LittleEndianCodecImpl;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides an implementation of {@linkplain ObjectCodec} for processing
 * objects of type Long as well as static methods to deal with plain long
 * primitive types. Values are written as 8 bytes in a configurable byte order.
 *
 * @see ByteCodec
 * @see BooleanCodec
 * @see IntegerCodec
 */

public class LongCodec implements ObjectCodec<Long> {

    private final ByteConverter order;

    public static void writeLongWithOrder(long value, ByteConverter order, OutputStream outputStream) throws IOException {
        outputStream.write(order.writeLong(value, new byte[8], 0));
    }

    public static void writeLong(long value, OutputStream outputStream) throws IOException {
        writeLongWithOrder(value, BigEndianCodec.INSTANCE, outputStream);
    }

    public static void writeLongFixedOrder(long value, OutputStream outputStream) throws IOException {
        writeLongWithOrder(value, LittleEndianCodecImpl.INSTANCE, outputStream);
    }

    public static long readLongWithOrder(ByteConverter order, InputStream inputStream) throws IOException {
        byte[] longSection = IoUtils.readFully(new byte[8], inputStream);
        return order.readLong(longSection, 0);
    }

    public static long readLong(InputStream inputStream) throws IOException {
        return readLongWithOrder(BigEndianCodec.INSTANCE, inputStream);
    }

    public static long readLongFixedOrder(InputStream inputStream) throws IOException {
        return readLongWithOrder(LittleEndianCodecImpl.INSTANCE, inputStream);
    }

    public LongCodec(ByteConverter order) {
        this.order = order;
    }

    public void write(Long long1, OutputStream outputStream) throws IOException {
        writeLongWithOrder(long1, order, outputStream);
    }

    public Long read(InputStream inputStream) throws IOException {
        return readLongWithOrder(order, inputStream);
    }

}
