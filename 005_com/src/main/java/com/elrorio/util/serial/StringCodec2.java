/*
 * Stores a string as its charset bytes behind a single length byte from ByteArrayCodec, so an
 * encoded string may take at most 255 bytes. The instance methods use the charset fixed at
 * construction.
 */
package com.elrorio.util.serial;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringCodec2 implements StreamCodec<String> {

    public static void writeString(String s, Charset charset, OutputStream out) throws IOException {
        // The 255 limit applies to the encoded bytes: in UTF-8, a string of 200 "é" characters
        // takes 400 bytes and is over it.
        byte[] bytes = s.getBytes(charset);
        ByteArrayCodec.writeBytes(bytes, out);
    }

    public static String readString(Charset charset, InputStream in) throws IOException {
        byte[] bytes = ByteArrayCodec.readBytes(in);
        return new String(bytes, charset);
    }

    private final Charset charset;

    public StringCodec2(Charset charset) {
        ArgChecks.checkNotNull(charset);
        this.charset = charset;
    }

    @Override
    public String read(InputStream in) throws IOException {
        return readString(charset, in);
    }

    @Override
    public void write(String s, OutputStream out) throws IOException {
        writeString(s, charset, out);
    }
}
