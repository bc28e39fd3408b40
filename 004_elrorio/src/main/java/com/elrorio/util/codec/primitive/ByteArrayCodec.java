/*
 * Writes and reads length-prefixed byte arrays: a write emits a length prefix and then the bytes,
 * and a read takes the prefix back and then exactly that many payload bytes. The prefix is encoded
 * through IntCodec in one of three ways: by a supplied com.elrorio.util.ByteCodec, in big-endian
 * order, or in little-endian order. A reader must therefore use the same variant as the writer.
 * Instances bind one com.elrorio.util.ByteCodec and act as a Codec<byte[]>. All readers share
 * readPayload, which rejects negative lengths and reads large payloads in chunks.
 */
package com.elrorio.util.codec.primitive;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec implements Codec<byte[]> {

    /**
     * The prefix is the length argument, not data.length, so it matches the bytes actually
     * written; offset and length must lie inside data or out.write throws
     * IndexOutOfBoundsException after the prefix has already gone out.
     */
    public static void writeBytes(byte[] data, int offset, int length, com.elrorio.util.ByteCodec uint, OutputStream out) throws IOException {
        IntCodec.writeInt(length, uint, out);
        out.write(data, offset, length);
    }

    public static void writeBytes(byte[] data, com.elrorio.util.ByteCodec uint, OutputStream out) throws IOException {
        writeBytes(data, 0, data.length, uint, out);
    }

    public static void writeBytes(byte[] data, int offset, int length, OutputStream out) throws IOException {
        IntCodec.writeIntBigEndian(length, out);
        out.write(data, offset, length);
    }

    public static void writeBytes(byte[] data, OutputStream out) throws IOException {
        writeBytes(data, 0, data.length, out);
    }

    public static void writeBytesLittleEndian(byte[] data, int offset, int length, OutputStream out) throws IOException {
        IntCodec.writeIntLittleEndian(length, out);
        out.write(data, offset, length);
    }

    public static void writeBytesLittleEndian(byte[] data, OutputStream out) throws IOException {
        writeBytesLittleEndian(data, 0, data.length, out);
    }

    /**
     * The com.elrorio.util.ByteCodec must be the one used by the matching writeBytes, since it
     * alone decides how the four prefix bytes become an int.
     */
    public static byte[] readBytes(com.elrorio.util.ByteCodec uint, InputStream in) throws IOException {
        int length = IntCodec.readInt(uint, in);
        return readPayload(length, in);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        int length = IntCodec.readIntBigEndian(in);
        return readPayload(length, in);
    }

    public static byte[] readBytesLittleEndian(InputStream in) throws IOException {
        int length = IntCodec.readIntLittleEndian(in);
        return readPayload(length, in);
    }

    private static final int CHUNK_SIZE = 8192;

    /**
     * Reads exactly length bytes. Up to CHUNK_SIZE the array is allocated at once. Above it, bytes
     * are gathered CHUNK_SIZE at a time, so a large prefix does not allocate the whole array
     * before any data has been read. Example: length 20000 reads chunks of 8192, 8192 and 3616.
     */
    private static byte[] readPayload(int length, InputStream in) throws IOException {
        // A negative prefix, such as a big-endian prefix whose top bit is set, fails here instead
        // of reaching new byte[length].
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        if (length <= CHUNK_SIZE) {
            return IoUtils.readFully(new byte[length], in);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(CHUNK_SIZE);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, CHUNK_SIZE);
            byte[] chunk = IoUtils.readFully(new byte[n], in);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Length encoder used by write and read on this instance, so both directions agree on the
     * prefix format.
     */
    private final com.elrorio.util.ByteCodec uint;

    public ByteArrayCodec(com.elrorio.util.ByteCodec uint) {
        this.uint = uint;
    }

    @Override
    public void write(byte[] data, OutputStream out) throws IOException {
        writeBytes(data, uint, out);
    }

    @Override
    public byte[] read(InputStream in) throws IOException {
        return readBytes(uint, in);
    }

}
