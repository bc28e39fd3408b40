/*
 * Reads and writes a long as exactly eight bytes, with the byte order set by a StreamReader. The
 * plain methods fix BigEndianOrder, the Reversed ones fix LittleEndianOrder, and the instance
 * methods use the order given to the constructor.
 */
package com.elrorio.util.serial;

import com.elrorio.util.BigEndianOrder;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LittleEndianOrder;
import com.elrorio.util.io.StreamReader;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongSerializer implements StreamCodec<Long> {

    public static void writeLongWith(long value, StreamReader order, OutputStream stream) throws IOException {
        // A fresh eight-byte buffer is filled by encodeLong from offset 0 and written as one
        // block.
        stream.write(order.encodeLong(value, new byte[8], 0));
    }

    public static void writeLong(long value, OutputStream stream) throws IOException {
        writeLongWith(value, BigEndianOrder.INSTANCE, stream);
    }

    public static void writeLongReversed(long value, OutputStream stream) throws IOException {
        writeLongWith(value, LittleEndianOrder.INSTANCE, stream);
    }

    public static long readLongWith(StreamReader order, InputStream stream) throws IOException {
        // Eight bytes are read into a new buffer through IoUtils.readFully and decoded from offset
        // 0, mirroring writeLongWith.
        return order.decodeLong(IoUtils.readFully(new byte[8], stream), 0);
    }

    public static long readLong(InputStream stream) throws IOException {
        return readLongWith(BigEndianOrder.INSTANCE, stream);
    }

    public static long readLongReversed(InputStream stream) throws IOException {
        return readLongWith(LittleEndianOrder.INSTANCE, stream);
    }

    private final StreamReader byteOrder;

    public LongSerializer(StreamReader byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    public void write(Long aLong, OutputStream outputStream) throws IOException {
        // Unboxing a null Long here throws NullPointerException before anything is written.
        writeLongWith(aLong, byteOrder, outputStream);
    }

    @Override
    public Long read(InputStream inputStream) throws IOException {
        return readLongWith(byteOrder, inputStream);
    }
}
