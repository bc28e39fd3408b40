/*
 * Reads and writes a 16-bit value as two bytes, either through a StreamReader, big-endian directly
 * (writeShort/readShort), or little-endian (the Reversed methods). ByteArraySerializer uses these
 * methods for its length prefixes.
 */
package com.elrorio.util.serial;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamReader;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortSerializer implements StreamCodec<Short> {

    public static void writeShortWith(short value, StreamReader order, OutputStream stream) throws IOException {
        stream.write(order.encodeShort(value, new byte[2], 0));
    }

    public static void writeShort(short value, OutputStream stream) throws IOException {
        // OutputStream.write keeps only the low eight bits, so for 0xABCD the sign-extended shift
        // yields 0xFFFFAB and 0xAB is written, then 0xCD.
        stream.write(value >>> 8);
        stream.write(value);
    }

    public static void writeShortReversed(short val, OutputStream stream) throws IOException {
        stream.write(val);
        stream.write(val >>> 8);
    }

    public static short readShortWith(StreamReader order, InputStream stream) throws IOException {
        return order.decodeShort(IoUtils.readFully(new byte[2], stream), 0);
    }

    public static short readShort(InputStream stream) throws IOException {
        // Java evaluates operands left to right, so the first byte read becomes the high byte; the
        // cast restores the sign.
        return (short) (IoUtils.readUnsignedByte(stream) << 8 | IoUtils.readUnsignedByte(stream));
    }

    public static short readShortReversed(InputStream in) throws IOException {
        // Here the first byte read is the low byte, mirroring writeShortReversed.
        return (short) (IoUtils.readUnsignedByte(in) | IoUtils.readUnsignedByte(in) << 8);
    }


    private final StreamReader byteOrder;

    public ShortSerializer(StreamReader byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    public void write(Short aShort, OutputStream outputStream) throws IOException {
        writeShortWith(aShort, byteOrder, outputStream);
    }

    @Override
    public Short read(InputStream inputStream) throws IOException {
        return readShortWith(byteOrder, inputStream);
    }
}
