/*
 * Reads and writes length-prefixed byte strings. read takes a four-byte big-endian length, checks
 * it, then fills an array of that size, and write emits the length the same way before the bytes.
 * Every other public method passes its arguments unchanged to read or write, and the text variants
 * add a charset conversion through StringTools.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte strings on the wire as in SSH (RFC 4251 "string"): a 32-bit big-endian length, then the bytes.
 * The several read and write names are the names the protocol classes call the same two operations by.
 */
public final class BytesCodec2 {

    /** The longest string accepted from the wire. */
    private static final int MAX_LENGTH = 0x4000000;

    /**
     * Not instantiable; every member is static.
     */
    private BytesCodec2() {
    }

    public static byte[] read(InputStream in) throws IOException {
        int length = readLength(in);
        byte[] data = new byte[length];
        // InputStream.read may return fewer bytes than asked for, so the loop repeats until the
        // array is full. A length of 0 skips the loop and returns an empty array.
        for (int n = 0; n < length; ) {
            int count = in.read(data, n, length - n);
            // Reaching the end of the stream before all the bytes have arrived is an EOFException,
            // never a short array.
            if (count == -1)
                throw new EOFException();
            n += count;
        }
        return data;
    }

    public static void write(byte[] data, OutputStream out) throws IOException {
        int length = data.length;
        // OutputStream.write(int) keeps only the low 8 bits, so these four calls emit the length
        // big-endian: 258 gives 00 00 01 02.
        out.write(length >>> 24);
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        out.write(data);
    }

    /** Skips one string. */
    public static void skipChunk(InputStream in) throws IOException {
        // Reads the whole string into memory and drops it, so the same length limit and EOF rules
        // apply.
        read(in);
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return StringTools.decode(read(in), charset);
    }

    public static void writeString(String text, String charset, OutputStream out) throws IOException {
        write(StringTools.encode(text, charset), out);
    }

    public static byte[] readString(InputStream in) throws IOException {
        return read(in);
    }

    public static void writeString(byte[] data, OutputStream out) throws IOException {
        write(data, out);
    }

    /**
     * This method and each one-line method after it only forwards to read or write and adds no
     * checks.
     */
    public static byte[] readAll(InputStream in) throws IOException { return read(in); }

    public static byte[] readBlock(InputStream in) throws IOException { return read(in); }

    public static byte[] readByteString(InputStream in) throws IOException { return read(in); }

    public static byte[] readBytes(InputStream in) throws IOException { return read(in); }

    public static byte[] readData(InputStream in) throws IOException { return read(in); }

    public static byte[] readFrame(InputStream in) throws IOException { return read(in); }

    public static byte[] readStringBytes(InputStream in) throws IOException { return read(in); }

    public static byte[] readText(InputStream in) throws IOException { return read(in); }

    public static byte[] readTextBytes(InputStream in) throws IOException { return read(in); }

    public static byte[] readChunk(InputStream in) throws IOException { return read(in); }

    public static void writeAll(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeBlock(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeBlob(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeByteString(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeBytes(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeData(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeStringBytes(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeTextBytes(byte[] data, OutputStream out) throws IOException { write(data, out); }

    public static void writeChunk(byte[] data, OutputStream out) throws IOException { write(data, out); }

    private static int readLength(InputStream in) throws IOException {
        int length = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b == -1)
                throw new EOFException();
            // Shifting in one byte at a time builds the length big-endian, so 00 00 01 02 becomes
            // 258.
            length = (length << 8) | b;
        }
        // A first byte of 0x80 or more makes the int negative, and the message shows the unsigned
        // value: 80 00 00 00 reports 2147483648. Lengths above MAX_LENGTH are refused before read
        // allocates its array.
        if (length < 0 || length > MAX_LENGTH)
            throw new IOException(String.valueOf(length & 0xffffffffL));
        return length;
    }

    /**
     * Differs from write(byte[], OutputStream) only by its parameters; it encodes the text in
     * charset first.
     */
    public static void write(String text, String charset, OutputStream out) throws IOException { writeString(text, charset, out); }

    public static byte[] readStrict(InputStream in) throws IOException { return read(in); }

    public static byte[] readByteArray(InputStream in) throws IOException { return read(in); }

    public static void writeByteArray(byte[] data, OutputStream out) throws IOException { write(data, out); }
}
