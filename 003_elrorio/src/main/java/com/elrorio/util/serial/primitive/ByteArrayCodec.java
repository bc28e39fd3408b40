/*
 * Reads and writes byte arrays as a 4-byte length prefix followed by the bytes. Every writer ends
 * up in writeRangeWithOrder and every reader in readWithOrder. They differ only in the
 * ByteConverter that encodes the prefix: the instance's configured order, BigEndianCodec by
 * default, or LittleEndianCodecImpl for the FixedOrder variants. Large declared lengths are read
 * back in chunks instead of being allocated in one step.
 */
package com.elrorio.util.serial.primitive;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.LittleEndianCodecImpl;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ObjectCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides an implementation of {@linkplain ObjectCodec} for processing
 * byte arrays. Each array is prepended with a 4 byte integer which holds the length
 * of the trailing bytes; the byte order of that integer is configurable.
 *
 * @see ObjectCodec
 * @see IntegerCodec
 */
public class ByteArrayCodec implements ObjectCodec<byte[]> {

    private final ByteConverter order;

    /**
     * Largest buffer allocated in one step while reading. Longer arrays are read in pieces of this
     * size, so the output buffer grows only as bytes arrive and not from the length prefix alone.
     */
    private static final int CHUNK_SIZE = 8192;

    public static void writeRangeWithOrder(byte[] bytes, int offset, int length, ByteConverter order,
            OutputStream outputStream) throws IOException {
        // The prefix records length, not bytes.length, so only the range starting at offset is
        // framed, and a reader gets exactly those bytes back.
        IntegerCodec.writeIntWithOrder(length, order, outputStream);
        outputStream.write(bytes, offset, length);
    }

    public static void writeWithOrder(byte[] bytes, ByteConverter order, OutputStream outputStream)
            throws IOException {
        writeRangeWithOrder(bytes, 0, bytes.length, order, outputStream);
    }

    public static void writeRange(byte[] bytes, int offset, int length, OutputStream outputStream)
            throws IOException {
        writeRangeWithOrder(bytes, offset, length, BigEndianCodec.INSTANCE, outputStream);
    }

    public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        writeRange(bytes, 0, bytes.length, outputStream);
    }

    public static void writeRangeFixedOrder(byte[] bytes, int offset, int length,
            OutputStream outputStream) throws IOException {
        writeRangeWithOrder(bytes, offset, length, LittleEndianCodecImpl.INSTANCE, outputStream);
    }

    public static void writeBytesFixedOrder(byte[] bytes, OutputStream outputStream) throws IOException {
        writeRangeFixedOrder(bytes, 0, bytes.length, outputStream);
    }

    public static byte[] readWithOrder(ByteConverter order, InputStream inputStream) throws IOException {
        int size = IntegerCodec.readIntWithOrder(order, inputStream);
        return readSized(size, inputStream);
    }

    /**
     * Rejects negative lengths. Arrays up to CHUNK_SIZE are read in one step. For example, size
     * 20000 is read as chunks of 8192, 8192 and 3616, with remaining going 20000, 11808, 3616, 0.
     */
    private static byte[] readSized(int size, InputStream inputStream) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid byte array length: " + size);
        }
        if (size <= CHUNK_SIZE) {
            return IoUtils.readFully(new byte[size], inputStream);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        int remaining = size;
        while (remaining > 0) {
            // Taking min(remaining, CHUNK_SIZE) keeps the last chunk from asking for bytes beyond
            // the declared size, which would eat into whatever follows in the stream.
            byte[] chunk = IoUtils.readFully(new byte[Math.min(remaining, CHUNK_SIZE)], inputStream);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        return readWithOrder(BigEndianCodec.INSTANCE, inputStream);
    }

    public static byte[] readBytesFixedOrder(InputStream inputStream) throws IOException {
        return readWithOrder(LittleEndianCodecImpl.INSTANCE, inputStream);
    }

    /**
     * The order is stored without a null check and is used for every read and write made through
     * this instance.
     */
    public ByteArrayCodec(ByteConverter order) {
        this.order = order;
    }

    public void write(byte[] bytes, OutputStream outputStream) throws IOException {
        writeWithOrder(bytes, order, outputStream);
    }

    public byte[] read(InputStream inputStream) throws IOException {
        return readWithOrder(order, inputStream);
    }

}
