package com.elrorio.util.codec;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringCodec2 implements StreamCodec<String> {

    private final Charset charset;

    /**
     * Writes string to {@link OutputStream}. String is stored as an array of bytes.
     *
     * @param value   string value to write
     * @param charset charset to store string
     * @param out     stream to write
     * @throws IOException if I/O error occurred
     */
    public static void writeString(String value, Charset charset, OutputStream out) throws IOException {
        ByteArrayCodec2.writeBytes(value.getBytes(charset), out);
    }

    /**
     * Reads string from {@link InputStream}.
     *
     * @param in      stream to read
     * @param charset charset to decode
     * @return string read
     * @throws IOException if I/O error occurred
     */
    public static String readString(Charset charset, InputStream in) throws IOException {
        byte[] value = ByteArrayCodec2.readBytes(in);
        return new String(value, charset);
    }

    public StringCodec2(Charset charset) {
        ArgChecks.checkNotNull(charset);
        this.charset = charset;
    }

    @Override
    public String read(InputStream in) throws IOException {
        return readString(charset, in);
    }

    @Override
    public void write(String value, OutputStream out) throws IOException {
        writeString(value, charset, out);
    }
}
