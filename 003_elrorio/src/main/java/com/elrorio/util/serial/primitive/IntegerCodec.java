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
 * objects of type Integer as well as static methods to deal with plain int
 * primitive types. Values are written as 4 bytes in a configurable byte order.
 *
 * @see ByteCodec
 * @see BooleanCodec
 */

public class IntegerCodec implements ObjectCodec<Integer> {

    private final ByteConverter order;

    public static void writeIntWithOrder(int value, ByteConverter order,
            OutputStream outputStream) throws IOException {
        outputStream.write(order.writeInt(value, new byte[4], 0));
    }

    public static void writeInt(int value, OutputStream outputStream) throws IOException {
        writeIntWithOrder(value, BigEndianCodec.INSTANCE, outputStream);
    }

    public static void writeIntFixedOrder(int value, OutputStream outputStream) throws IOException {
        writeIntWithOrder(value, LittleEndianCodecImpl.INSTANCE, outputStream);
    }

    public static int readIntWithOrder(ByteConverter order, InputStream inputStream) throws IOException {
        byte[] intSection = IoUtils.readFully(new byte[4], inputStream);
        return order.readInt(intSection, 0);
    }

    public static int readInt(InputStream inputStream) throws IOException {
        return readIntWithOrder(BigEndianCodec.INSTANCE, inputStream);
    }

    public static int readIntFixedOrder(InputStream inputStream) throws IOException {
        return readIntWithOrder(LittleEndianCodecImpl.INSTANCE, inputStream);
    }

    public IntegerCodec(ByteConverter order) {
        this.order = order;
    }

    public void write(Integer integer, OutputStream outputStream) throws IOException {
        writeIntWithOrder(integer, order, outputStream);
    }

    public Integer read(InputStream inputStream) throws IOException {
        return readIntWithOrder(order, inputStream);
    }

}
