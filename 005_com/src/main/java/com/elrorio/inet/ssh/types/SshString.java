/*
 * Frames bytes and text as SSH strings: a four-byte big-endian length from SshUint32, then the
 * bytes. All the other readers and writers funnel into readValue(InputStream) and
 * writeValue(byte[], OutputStream), and differ only in the charset they apply.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** SSH string (RFC 4251, 5): a uint32 length and that many bytes; text is UTF-8 unless an encoding is named. */
public final class SshString {

    public static byte[] readValue(InputStream in) throws IOException {
        int length = SshUint32.readIntFrom(in);
        // A length whose top bit is set reads as negative; the message shows it unsigned, so
        // 0x80000000 reports 2147483648.
        if (length < 0) {
            throw new IOException(String.valueOf(length & 0xFFFFFFFFL));
        }
        byte[] bytes = in.readNBytes(length);
        // readNBytes returns fewer bytes only when the stream ends first, which is reported as
        // EOFException.
        if (bytes.length < length) {
            throw new EOFException();
        }
        return bytes;
    }

    /**
     * The encoding is a charset name; an unknown one throws UnsupportedEncodingException.
     */
    public static String readValue(InputStream in, String encoding) throws IOException {
        return new String(readValue(in), encoding);
    }

    public static void writeValue(byte[] bytes, OutputStream out) throws IOException {
        SshUint32.writeIntTo(bytes.length, out);
        out.write(bytes);
    }

    public static void writeValue(String value, String encoding, OutputStream out) throws IOException {
        writeValue(value.getBytes(encoding), out);
    }

    public static byte[] readByteArrayFrom(InputStream in) throws IOException {
        return readValue(in);
    }

    public static void writeByteArrayTo(byte[] bytes, OutputStream out) throws IOException {
        writeValue(bytes, out);
    }

    public static String readStringFrom(InputStream in) throws IOException {
        return new String(readValue(in), StandardCharsets.UTF_8);
    }

    public static void writeStringTo(String value, OutputStream out) throws IOException {
        writeValue(value.getBytes(StandardCharsets.UTF_8), out);
    }

    private SshString() {
    }
}
