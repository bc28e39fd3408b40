package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads integers from the specified `InputStream`, and
 * writes integers to the specified `OutputStream`.
 * <p>
 * <p>Integers are encoded as follows:</p>
 *
 * <table border=1 cellspacing=0 bordercolor="black" bgcolor=ivory cellpadding=0>
 * <thead><tr><th align="center">Number of Bytes</th><th align="center">Type</th><th align="center">Byte Order</th></tr></thead>
 * <tbody><tr><td align="left">4</td><td align="left">Integer</td><td align="left">Determined by `ByteConverter` specified on construction</td></tr></table>
 * </tbody>
 *
 * @see ByteConverter
 */
public class IntCodec implements Codec<Integer> {

    /**
     * Writes byte by byte to `output`, `length` using `converter`.
     *
     * @param value int to write.
     * @param output stream to write to.
     * @throws IOException
     * @see com.elrorio.util.ByteConverter
     */
    public static void writeIntWithConverter(int value, ByteConverter converter, OutputStream output) throws IOException {
        byte[] buffer = new byte[4];
        byte[] converted = converter.toBytes(value, buffer, 0);
        output.write(converted);
    }

    /**
     * Writes byte by byte to `output`, `length` using big endian byte converter.
     *
     * @param value int to write.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeIntBigEndian(int value, OutputStream output) throws IOException {
        output.write(value >>> 24);
        output.write(value >>> 16);
        output.write(value >>> 8);
        output.write(value);
    }


    /**
     * Writes byte by byte to `output`, `length` using little endian byte converter.
     *
     * @param value int to write.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeIntLittleEndian(int value, OutputStream output) throws IOException {
        output.write(value);
        output.write(value >>> 8);
        output.write(value >>> 16);
        output.write(value >>> 24);
    }


    /**
     * Reads an int from `input` using `converter`.
     *
     * @param converter converter to use to decode.
     * @param input stream to read from.
     * @throws IOException
     */
    public static int readIntWithConverter(ByteConverter converter, InputStream input) throws IOException {
        byte[] bytes = IoUtils.readFully(new byte[4], input);

        int reading = converter.toInt(bytes, 0);
        return reading;
    }


    /**
     * Reads an int from `input` using big endian converter.
     *
     * @param input stream to read from.
     * @throws IOException
     */
    public static int readIntBigEndian(InputStream input) throws IOException {
        int b0 = IoUtils.readUnsignedByte(input);
        int b1 = IoUtils.readUnsignedByte(input);
        int b2 = IoUtils.readUnsignedByte(input);
        int b3 = IoUtils.readUnsignedByte(input);

        int reading = b0 << 24 | b1 << 16 | b2 << 8 | b3;
        return reading;
    }

    /**
     * Reads an int from `input` using little endian converter.
     *
     * @param input stream to read from.
     * @throws IOException
     */
    public static int readIntLittleEndian(InputStream input) throws IOException {
        int b0 = IoUtils.readUnsignedByte(input);
        int b1 = IoUtils.readUnsignedByte(input) << 8;
        int b2 = IoUtils.readUnsignedByte(input) << 16;
        int b3 = IoUtils.readUnsignedByte(input) << 24;

        int reading = b0 | b1 | b2 | b3;
        return reading;
    }

    private final ByteConverter converter;

    /**
     * Create a new instance of `IntCodec` using the specified `converter`
     * to use when reading or writing.
     *
     * @param converter to use to convert int.
     * @see com.elrorio.util.ByteConverter
     */
    public IntCodec(ByteConverter converter) {
        this.converter = converter;
    }

    /**
     * Writes `length` to `output`.
     *
     * @param value int to write.
     * @param output stream to write to.
     * @throws IOException
     */
    @Override
    public void write(Integer value, OutputStream output) throws IOException {
        writeIntWithConverter(value, converter, output);
    }

    /**
     * Reads the int from `input`.
     *
     * @param input stream to read from.
     * @return int read from the input stream.
     * @throws IOException
     */
    @Override
    public Integer read(InputStream input) throws IOException {
        return readIntWithConverter(converter, input);
    }

}
