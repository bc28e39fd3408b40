/*
 * Writes and reads 32-bit integers as four bytes, either through a ByteConverter or with
 * hand-written shifts in fixed big-endian or little-endian order. The shift-based writers rely on
 * OutputStream.write(int) keeping only the low eight bits, so each shift selects one byte. An
 * instance holds one ByteConverter and uses it for both directions.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntSerializer implements StreamCodec<Integer> {

    public static void writeInt(int value, ByteConverter order, OutputStream os) throws IOException {
        os.write(order.writeInt(value, new byte[4], 0));
    }

    public static void writeInt(int value, OutputStream os) throws IOException {
        // For 0x01020304 the four writes emit 01, 02, 03, 04, most significant byte first.
        os.write(value >>> 24);
        os.write(value >>> 16);
        os.write(value >>> 8);
        os.write(value);
    }

    public static void writeIntLe(int value, OutputStream os) throws IOException {
        os.write(value);
        os.write(value >>> 8);
        os.write(value >>> 16);
        os.write(value >>> 24);
    }

    public static int readInt(ByteConverter order, InputStream is) throws IOException {
        return order.readInt(IoUtils.readFully(new byte[4], is), 0);
    }

    public static int readInt(InputStream is) throws IOException {
        // Each byte read is shifted back into place and OR-ed together; the top byte shifted by 24
        // restores the sign bit.
        return IoUtils.readUnsignedByte(is) << 24 |
                IoUtils.readUnsignedByte(is) << 16 |
                IoUtils.readUnsignedByte(is) << 8 |
                IoUtils.readUnsignedByte(is);
    }

    public static int readIntLe(InputStream is) throws IOException {
        return IoUtils.readUnsignedByte(is) |
                IoUtils.readUnsignedByte(is) << 8 |
                IoUtils.readUnsignedByte(is) << 16 |
                IoUtils.readUnsignedByte(is) << 24;
    }

    private final ByteConverter order;

    public IntSerializer(ByteConverter order) {
        this.order = order;
    }

    @Override
    public void write(Integer value, OutputStream os) throws IOException {
        // Unboxing means a null Integer fails here with a NullPointerException before anything is
        // written.
        writeInt(value.intValue(), order, os);
    }

    @Override
    public Integer read(InputStream is) throws IOException {
        return readInt(order, is);
    }

}
