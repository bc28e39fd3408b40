package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads encoded strings from the specified `InputStream`,
 * writes encoded strings to the specified `OutputStream`.
 *
 * <p>Strings are represented as follows:</p>
 *
 * <table border=1 cellspacing=0 bordercolor="black" bgcolor=ivory cellpadding=0>
 * <thead><tr><th align="center">Number of Bytes</th><th align="center">Description</th></tr></thead>
 * <tbody><tr><td align="left">4</td><td align="left">Integer, denoting the number of bytes to be read</td></tr>
 * <tr><td align="left">variable</td><td align="left">Bytes, denoting string data</td></tr></table>
 * </tbody>
 *
 * <p>The byte length is encoded according to the `ByteConverter` specified upon construction,
 * while the conversion from a string to bytes (and vice versa) is encoded with the `charset` specified.</p>
 *
 * @see ByteConverter
 */
public class EncodedStringCodec implements Codec<String> {


    /**
     * Writes a length-prefixed string to `output` using `converter`.
     *
     * @param value string to write.
     * @param converter converter to use to encode.
     * @param charset charset to encode the string as.
     * @param output stream to write to.
     * @throws IOException
     * @see ByteConverter
     * @see ByteStrings#getBytes(String,String)
     */
    public static void writeEncoded(String value, ByteConverter converter, String charset, OutputStream output) throws IOException {
        byte[] bytes = ByteStrings.getBytes(value, charset);
        LengthPrefixedBytesCodec.writeAllWithConverter(bytes, converter, output);
    }

    /**
     * Writes a length-prefixed string to `output` using big-endian converting and
     * encoded with `charset`.
     *
     * @param value string to write.
     * @param charset charset to encode the string as.
     * @param output stream to write to.
     * @throws IOException
     * @see ByteStrings#getBytes(String,String)
     */
    public static void writeCharset(String value, String charset, OutputStream output) throws IOException {
        byte[] bytes = ByteStrings.getBytes(value, charset);
        LengthPrefixedBytesCodec.writeAllBigEndianPrefixed(bytes, output);
    }

    /**
     * Writes a length-prefixed string to `output` using little endian converting and
     * encoded with `charset`.
     *
     * @param value string to write.
     * @param charset charset to encode the string as.
     * @param output stream to write to.
     * @throws IOException
     * @see ByteStrings#getBytes(String,String)
     */
    public static void writeCharsetLittleEndian(String value, String charset, OutputStream output) throws IOException {
        byte[] bytes = ByteStrings.getBytes(value, charset);
        LengthPrefixedBytesCodec.writeAllLittleEndianPrefixed(bytes, output);
    }

    /**
     * Reads an encoded string from `input` using `converter`, and
     * decodes it to a string encoded with `charset`.
     *
     * @param converter converter to use to decode.
     * @param charset charset to decode the string as.
     * @param input stream to read from.
     * @throws IOException
     * @see com.elrorio.util.ByteConverter
     * @see ByteStrings#newString(byte[],String)
     */
    public static String readEncoded(ByteConverter converter, String charset, InputStream input) throws IOException {
        byte[] bytes = LengthPrefixedBytesCodec.readWithConverter(converter, input);
        return ByteStrings.newString(bytes, charset);
    }

    /**
     * Reads an encoded string from `input` using big endian converter, and
     * decodes it to a string encoded with `charset`.
     *
     * @param charset charset to decode the string as.
     * @param input stream to read from.
     * @throws IOException
     * @see ByteStrings#newString(byte[],String)
     */
    public static String readCharset(String charset, InputStream input) throws IOException {
        byte[] bytes = LengthPrefixedBytesCodec.readBigEndianPrefixed(input);
        return ByteStrings.newString(bytes, charset);
    }

    /**
     * Reads an encoded string from `input` using little endian converter, and
     * decodes it to a string encoded with `charset`.
     *
     * @param charset charset to decode the string as.
     * @param input stream to read from.
     * @throws IOException
     * @see ByteStrings#newString(byte[],String)
     */
    public static String readCharsetLittleEndian(String charset, InputStream input) throws IOException {
        byte[] bytes = LengthPrefixedBytesCodec.readLittleEndianPrefixed(input);
        return ByteStrings.newString(bytes, charset);
    }


    private final ByteConverter converter;
    private final String charset;

    /**
     * Create a new instance of <code>EncodedStringCodec</code> using specified `converter` and `charset`
     * to read and write strings.
     *
     * @param converter converter to use to convert the length.
     * @param charset encoding to use for the string data.
     * @see ByteConverter
     */
    public EncodedStringCodec(ByteConverter converter, String charset) {
        this.converter = converter;
        this.charset = charset;
    }

    /**
     * Writes `value` to `output`, prefixed with the number of bytes for `value`.
     *
     * @param value to write.
     * @param output stream to write to.
     * @throws IOException
     */
    @Override
	public void write(String value, OutputStream output) throws IOException {
        writeEncoded(value, converter, charset, output);
    }

    /**
     * Reads a length-prefixed string from `input`.
     *
     * @param input the input stream to read from.
     * @return string read from the input stream.
     * @throws IOException
     */
    @Override
	public String read(InputStream input) throws IOException {
        return readEncoded(converter, charset, input);
    }

}
