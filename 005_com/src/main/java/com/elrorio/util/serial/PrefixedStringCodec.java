/*
 * Stores a string as its bytes in a given charset, framed with a four-byte length prefix by
 * PrefixedByteArrayCodec, and decodes them back with the same charset. The three pairs of static
 * methods differ only in the layout of the prefix. The instance methods use the converter and
 * charset fixed at construction.
 */
package com.elrorio.util.serial;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class PrefixedStringCodec implements StreamCodec<String> {

    public static void writeString(String s, ByteConverter lengthCodec, Charset charset, OutputStream out) throws IOException {
        // The prefix counts encoded bytes, not characters, so in UTF-8 the string "é" is written
        // with length 2.
        final byte[] bytes = s.getBytes(charset);
        PrefixedByteArrayCodec.writeBytes(bytes, lengthCodec, out);
    }

    public static void writeString(String s, Charset charset, OutputStream out) throws IOException {
        final byte[] bytes = s.getBytes(charset);
        PrefixedByteArrayCodec.writeBytes(bytes, out);
    }

    public static void writeLittleEndianString(String s, Charset charset, OutputStream out) throws IOException {
        final byte[] bytes = s.getBytes(charset);
        PrefixedByteArrayCodec.writeLittleEndianBytes(bytes, out);
    }

    public static String readString(ByteConverter lengthCodec, Charset charset, InputStream in) throws IOException {
        final byte[] bytes = PrefixedByteArrayCodec.readBytes(lengthCodec, in);
        // Reader and writer must use the same charset and prefix layout; a mismatch yields
        // different text or a wrong length.
        return new String(bytes, charset);
    }

    public static String readString(Charset charset, InputStream in) throws IOException {
        final byte[] bytes = PrefixedByteArrayCodec.readBytes(in);
        return new String(bytes, charset);
    }

    public static String readLittleEndianString(Charset charset, InputStream in) throws IOException {
        final byte[] bytes = PrefixedByteArrayCodec.readLittleEndianBytes(in);
        return new String(bytes, charset);
    }

    private final ByteConverter lengthCodec;
    private final Charset charset;

    /**
     * Neither argument is checked here, so a null fails only when a string is read or written.
     */
    public PrefixedStringCodec(ByteConverter lengthCodec, Charset charset) {
        this.lengthCodec = lengthCodec;
        this.charset = charset;
    }

    @Override
    public void write(String s, OutputStream out) throws IOException {
        writeString(s, lengthCodec, charset, out);
    }

    @Override
    public String read(InputStream in) throws IOException {
        return readString(lengthCodec, charset, in);
    }
}
