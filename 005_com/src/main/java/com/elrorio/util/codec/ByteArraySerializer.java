/*
 * Frames a byte array as a four-byte length prefix followed by the raw bytes. Static writers and
 * readers come in big-endian, little-endian and explicit ByteConverter forms, and the length
 * integer is delegated to IntSerializer. Every reader funnels into readContent, which checks the
 * decoded length and pulls the payload from the stream. An instance fixes one ByteConverter so
 * that its write and read use the same prefix order.
 */
package com.elrorio.util.codec;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArraySerializer implements StreamCodec<byte[]> {

    /**
     * Upper bound on any single buffer readContent allocates before payload bytes have actually
     * arrived.
     */
    private static final int CHUNK_SIZE = 8192;

    /**
     * The prefix is len, not value.length, so only the slice off..off+len is framed and a reader
     * gets back exactly len bytes.
     */
    public static void writeBytes(byte[] value, int off, int len, ByteConverter order, OutputStream os) throws IOException {
        IntSerializer.writeInt(len, order, os);
        os.write(value, off, len);
    }

    public static void writeBytes(byte[] value, ByteConverter order, OutputStream os) throws IOException {
        writeBytes(value, 0, value.length, order, os);
    }

    public static void writeBytes(byte[] value, int off, int len, OutputStream os) throws IOException {
        writeBytes(value, off, len, BigEndianCodec.INSTANCE, os);
    }

    public static void writeBytes(byte[] value, OutputStream os) throws IOException {
        writeBytes(value, 0, value.length, os);
    }

    /**
     * Little-endian counterpart that writes the prefix with IntSerializer.writeIntLe instead of
     * going through a ByteConverter.
     */
    public static void writeBytesLe(byte[] value, int off, int len, OutputStream os) throws IOException {
        IntSerializer.writeIntLe(len, os);
        os.write(value, off, len);
    }

    public static void writeBytesLe(byte[] value, OutputStream os) throws IOException {
        writeBytesLe(value, 0, value.length, os);
    }

    public static byte[] readBytes(ByteConverter order, InputStream is) throws IOException {
        int len = IntSerializer.readInt(order, is);
        return readContent(len, is);
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        return readBytes(BigEndianCodec.INSTANCE, is);
    }

    public static byte[] readBytesLe(InputStream is) throws IOException {
        int len = IntSerializer.readIntLe(is);
        return readContent(len, is);
    }

    /**
     * A negative length, for example from a corrupt prefix, is rejected before any allocation.
     */
    private static byte[] readContent(int len, InputStream is) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid length: " + len);
        }
        // Payloads up to 8192 bytes are read straight into an exact-size array.
        if (len <= CHUNK_SIZE) {
            return IoUtils.readFully(new byte[len], is);
        }
        // Larger payloads are gathered chunk by chunk, so memory grows only as bytes are read
        // rather than trusting the prefix up front; len 20000 reads 8192, 8192, then a 3616-byte
        // final chunk.
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        byte[] chunk = new byte[CHUNK_SIZE];
        int remaining = len;
        while (remaining > 0) {
            // The last chunk is shrunk to the remainder so no bytes past the payload are consumed.
            if (remaining < chunk.length) {
                chunk = new byte[remaining];
            }
            IoUtils.readFully(chunk, is);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    private final ByteConverter order;

    public ByteArraySerializer(ByteConverter order) {
        this.order = order;
    }

    @Override
    public void write(byte[] value, OutputStream os) throws IOException {
        writeBytes(value, order, os);
    }

    @Override
    public byte[] read(InputStream is) throws IOException {
        return readBytes(order, is);
    }

}
