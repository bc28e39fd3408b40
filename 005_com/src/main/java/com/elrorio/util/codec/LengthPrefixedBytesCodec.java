package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads length-prefixed byte arrays from the specified `InputStream`, and
 * writes length-prefixed byte arrays to the specified `OutputStream`.
 *
 * <p>Bytes are represented as follows:</p>
 *
 * <table border=1 cellspacing=0 bordercolor="black" bgcolor=ivory cellpadding=0>
 * <thead><tr><th align="center">Number of Bytes</th><th align="center">Description</th></tr></thead>
 * <tbody><tr><td align="left">4</td><td align="left">Integer, denoting the number of bytes to be read</td></tr>
 * <tr><td align="left">variable</td><td align="left">Byte array</td></tr></table>
 * </tbody>
 *
 * <p>The byte length is encoded according to the `ByteConverter` specified upon construction.</p>
 *
 * @see com.elrorio.util.ByteConverter
 */
public class LengthPrefixedBytesCodec implements Codec<byte[]> {

    /**
     * Writes a length-prefixed byte array to `output` using `converter`.
     *
     * @param bytes bytes to write.
     * @param offset offset into byte array
     * @param length amount of bytes to write
     * @param converter converter to use to encode.
     * @param output stream to write to.
     * @throws IOException
     * @see ByteConverter
     */
    public static void writeWithConverter(byte[] bytes, int offset, int length, ByteConverter converter, OutputStream output) throws IOException {
        IntCodec.writeIntWithConverter(length, converter, output);
        output.write(bytes, offset, length);
    }

    /**
     * Writes a length-prefixed byte array to `output`, using `converter`.
     *
     * @param bytes bytes to write.
     * @param converter converter to use to encode.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeAllWithConverter(byte[] bytes, ByteConverter converter, OutputStream output) throws IOException {
        writeWithConverter(bytes, 0, bytes.length, converter, output);
    }


    public static void writeBigEndianPrefixed(byte[] bytes, int offset, int length, OutputStream output) throws IOException {
        IntCodec.writeIntBigEndian(length, output);
        output.write(bytes, offset, length);
    }


    /**
     * Writes a length-prefixed byte array to `output` using big-endian converting.
     *
     * @param bytes bytes to write.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeAllBigEndianPrefixed(byte[] bytes, OutputStream output) throws IOException {
        writeBigEndianPrefixed(bytes, 0, bytes.length, output);
    }

    public static void writeLittleEndianPrefixed(byte[] bytes, int offset, int length, OutputStream output) throws IOException {
        IntCodec.writeIntLittleEndian(length, output);
        output.write(bytes, offset, length);
    }


    /**
     * Writes a length-prefixed byte array to `output` using little endian converting.
     *
     * @param bytes bytes to write.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeAllLittleEndianPrefixed(byte[] bytes, OutputStream output) throws IOException {
        writeLittleEndianPrefixed(bytes, 0, bytes.length, output);
    }


    /**
     * Reads length-prefixed bytes from `input` using `converter`.
     *
     * @param converter converter to use to decode.
     * @param input stream to read from.
     * @throws IOException
     * @see ByteConverter
     */
    public static byte[] readWithConverter(ByteConverter converter, InputStream input) throws IOException {
        int length = IntCodec.readIntWithConverter(converter, input);

        return readLength(length, input);
    }


    /** Reads length-prefixed bytes from `input` using big endian converter.
     *
     * @param input stream to read from.
     * @throws IOException
     */
    public static byte[] readBigEndianPrefixed(InputStream input) throws IOException {
        int length = IntCodec.readIntBigEndian(input);

        return readLength(length, input);
    }


    /**
     * Reads length-prefixed bytes from `input` using little endian converter.
     *
     * @param input stream to read from.
     * @throws IOException
     */
    public static byte[] readLittleEndianPrefixed(InputStream input) throws IOException {
        int length = IntCodec.readIntLittleEndian(input);

        return readLength(length, input);
    }

    private static byte[] readLength(int length, InputStream input) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        final int chunkSize = 8192;
        if (length <= chunkSize) {
            return IoUtils.readFully(new byte[length], input);
        }
        ByteArrayOutputStream collected = new ByteArrayOutputStream(chunkSize);
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunkSize);
            byte[] part = IoUtils.readFully(new byte[count], input);
            collected.write(part, 0, count);
            remaining -= count;
        }
        return collected.toByteArray();
    }

    private final ByteConverter converter;

    /**
     * Create a new instance of `LengthPrefixedBytesCodec` using the specified `converter`
     * to use when reading or writing.
     *
     * @param converter converter to use to convert the length.
     * @see ByteConverter
     */
    public LengthPrefixedBytesCodec(ByteConverter converter) {
        this.converter = converter;
    }

    /**
     * Writes `bytes` to `output`, prefixed with the number of bytes for `bytes`.
     *
     * @param bytes bytes to write.
     * @param output stream to write to.
     * @throws IOException
     */
    @Override
	public void write(byte[] bytes, OutputStream output) throws IOException {
        writeAllWithConverter(bytes, converter, output);
    }

    /**
     * Reads a length-prefixed byte array from `input`.
     *
     * @param input the input stream to read from.
     * @return byte array read from the input stream.
     * @throws IOException
     */
    @Override
	public byte[] read(InputStream input) throws IOException {
        return readWithConverter(converter, input);
    }

}
