/*
 * Frames a byte array as a four-byte length followed by the bytes. The length can be big-endian,
 * little-endian or in ByteConverter layout. Reading decodes the length with the matching
 * IntegerCodec method and then collects exactly that many bytes. Reader and writer must agree on
 * the layout, since the same four bytes give a different length in each. The instance methods use
 * the converter given at construction.
 */
package com.elrorio.util.serial;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrefixedByteArrayCodec implements StreamCodec<byte[]> {

    /**
     * Lengths up to this size are read into one array in a single step; larger ones are read in
     * pieces of this size.
     */
    private static final int CHUNK_SIZE = 8192;

    public static void writeBytes(byte[] bytes, int off, int len, ByteConverter lengthCodec, OutputStream out) throws IOException {
        // The prefix counts the len bytes written, not the size of the whole array.
        IntegerCodec.writeInt(len, lengthCodec, out);
        out.write(bytes, off, len);
    }

    public static void writeBytes(byte[] bytes, ByteConverter lengthCodec, OutputStream out) throws IOException {
        writeBytes(bytes, 0, bytes.length, lengthCodec, out);
    }

    public static void writeBytes(byte[] bytes, int off, int len, OutputStream out) throws IOException {
        IntegerCodec.writeInt(len, out);
        out.write(bytes, off, len);
    }

    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, 0, bytes.length, out);
    }

    public static void writeLittleEndianBytes(byte[] bytes, int off, int len, OutputStream out) throws IOException {
        IntegerCodec.writeLittleEndianInt(len, out);
        out.write(bytes, off, len);
    }

    public static void writeLittleEndianBytes(byte[] bytes, OutputStream out) throws IOException {
        writeLittleEndianBytes(bytes, 0, bytes.length, out);
    }

    public static byte[] readBytes(ByteConverter lengthCodec, InputStream in) throws IOException {
        final int length = IntegerCodec.readInt(lengthCodec, in);
        return readPrefixedContent(length, in);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        final int length = IntegerCodec.readInt(in);
        return readPrefixedContent(length, in);
    }

    public static byte[] readLittleEndianBytes(InputStream in) throws IOException {
        final int length = IntegerCodec.readLittleEndianInt(in);
        return readPrefixedContent(length, in);
    }

    private static byte[] readPrefixedContent(int length, InputStream in) throws IOException {
        // A negative decoded length cannot be a size, so it is rejected before any content is
        // read.
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        if (length <= CHUNK_SIZE) {
            return IoUtils.readFully(new byte[length], in);
        }
        // For larger lengths the output grows only as bytes actually arrive, so a large claimed
        // length does not allocate its full size up front. A length of 20000 is read as 8192, 8192
        // and 3616 bytes when each read fills its request.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        final byte[] chunk = new byte[CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            // A read may return fewer bytes than asked, so the loop continues until remaining
            // reaches 0.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                // Reaching end of stream before the claimed length is an error, not a short
                // result.
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private final ByteConverter lengthCodec;

    public PrefixedByteArrayCodec(ByteConverter lengthCodec) {
        this.lengthCodec = lengthCodec;
    }

    @Override
    public void write(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, lengthCodec, out);
    }

    @Override
    public byte[] read(InputStream in) throws IOException {
        return readBytes(lengthCodec, in);
    }
}
