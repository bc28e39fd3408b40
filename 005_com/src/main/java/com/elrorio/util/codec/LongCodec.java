package com.elrorio.util.codec;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads longs from the specified `InputStream`, and
 * writes longs to the specified `OutputStream`.
 * <p>
 * <p>Longs are encoded as follows:</p>
 *
 * <table border=1 cellspacing=0 bordercolor="black" bgcolor=ivory cellpadding=0>
 * <thead><tr><th align="center">Number of Bytes</th><th align="center">Type</th><th align="center">Byte Order</th></tr></thead>
 * <tbody><tr><td align="left">8</td><td align="left">Long</td><td align="left">Determined by `ByteConverter` specified on construction</td></tr></table>
 * </tbody>
 *
 * @see com.elrorio.util.ByteConverter
 */
public class LongCodec implements Codec<Long> {

    /**
     * Writes byte by byte to `output`, `value` using `converter`.
     *
     * @param value long to write.
     * @param output stream to write to.
     * @throws IOException
     * @see com.elrorio.util.ByteConverter
     */
    public static void writeLongWithConverter(long value, ByteConverter converter, OutputStream output) throws IOException {
        byte[] buffer = new byte[8];

        byte[] converted = converter.toBytes(value, buffer, 0);
        output.write(converted);
    }


    /**
     * Writes byte by byte to `output`, `value` using big endian byte converter.
     *
     * @param value long to write.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeLongBigEndian(long value, OutputStream output) throws IOException {
        writeLongWithConverter(value, BigEndianCodec.INSTANCE, output);
    }


    /**
     * Writes byte by byte to `output`, `value` using little endian byte converter.
     *
     * @param value long to write.
     * @param output stream to write to.
     * @throws IOException
     */
    public static void writeLongLittleEndian(long value, OutputStream output) throws IOException {
        writeLongWithConverter(value, LittleEndianCodec.INSTANCE, output);
    }

    /**
     * Reads a long from `input` using `converter`.
     *
     * @param converter converter to use to decode.
     * @param input stream to read from.
     * @throws IOException
     */
    public static long readLongWithConverter(ByteConverter converter, InputStream input) throws IOException {
        byte[] buffer = IoUtils.readFully(new byte[8], input);
        long reading = converter.toLong(buffer, 0);

        return reading;
    }

    /**
     * Reads a long from `input` using big endian converter.
     *
     * @param input stream to read from.
     * @throws IOException
     */
    public static long readLongBigEndian(InputStream input) throws IOException {
        return readLongWithConverter(BigEndianCodec.INSTANCE, input);
    }


    /**
     * Reads a long from `input` using little endian converter.
     *
     * @param input stream to read from.
     * @throws IOException
     */
    public static long readLongLittleEndian(InputStream input) throws IOException {
        return readLongWithConverter(LittleEndianCodec.INSTANCE, input);
    }


    private final ByteConverter converter;

    /**
     * Create a new instance of `LongCodec` using the specified `converter`
     * to use when reading or writing.
     *
     * @param converter to use to convert long.
     * @see com.elrorio.util.ByteConverter
     */
    public LongCodec(ByteConverter converter) {
        this.converter = converter;
    }


    /**
     * Writes `value` to `output`.
     *
     * @param value long to write.
     * @param output stream to write to.
     * @throws IOException
     */
    @Override
	public void write(Long value, OutputStream output) throws IOException {
        writeLongWithConverter(value, converter, output);
    }


    /**
     * Reads the long from `input`.
     *
     * @param input stream to read from.
     * @return long read from the input stream.
     * @throws IOException
     */
    @Override
	public Long read(InputStream input) throws IOException {
        return readLongWithConverter(converter, input);
    }

}
