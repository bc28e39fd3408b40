/*
 * Writes and reads 64-bit longs as eight bytes, always through a ByteConverter. The big-endian and
 * little-endian helpers just pick BigEndianCodec.INSTANCE or LittleEndianCodecImpl.INSTANCE. An
 * instance holds one converter so its output can be read back by the same instance.
 */
package com.elrorio.util.codec;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LittleEndianCodecImpl;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongSerializer implements StreamCodec<Long> {

    public static void writeLong(long value, ByteConverter order, OutputStream os) throws IOException {
        // The converter fills a fresh eight-byte array, and the array it returns is what gets
        // written.
        os.write(order.writeLong(value, new byte[8], 0));
    }

    public static void writeLong(long value, OutputStream os) throws IOException {
        writeLong(value, BigEndianCodec.INSTANCE, os);
    }

    public static void writeLongLe(long value, OutputStream os) throws IOException {
        writeLong(value, LittleEndianCodecImpl.INSTANCE, os);
    }

    public static long readLong(ByteConverter order, InputStream is) throws IOException {
        // Exactly eight bytes are taken from the stream before the converter decodes them.
        return order.readLong(IoUtils.readFully(new byte[8], is), 0);
    }

    public static long readLong(InputStream is) throws IOException {
        return readLong(BigEndianCodec.INSTANCE, is);
    }

    public static long readLongLe(InputStream is) throws IOException {
        return readLong(LittleEndianCodecImpl.INSTANCE, is);
    }

    private final ByteConverter order;

    public LongSerializer(ByteConverter order) {
        this.order = order;
    }

    @Override
    public void write(Long value, OutputStream os) throws IOException {
        // A null Long fails on unboxing before any byte is written.
        writeLong(value.longValue(), order, os);
    }

    @Override
    public Long read(InputStream is) throws IOException {
        return readLong(order, is);
    }

}
