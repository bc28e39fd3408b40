/*
 * Encodes and decodes a 32-bit int as four bytes, either through a supplied
 * com.elrorio.util.ByteCodec or in fixed big- or little-endian order. ByteArrayCodec uses these
 * methods for its length prefixes. The two fixed-order readers also read and update the public
 * static state field and ArgChecks.counter, which code outside this class can see.
 */
package com.elrorio.util.codec.primitive;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec implements Codec<Integer> {

    public static int state;

    public static void writeInt(int data, com.elrorio.util.ByteCodec uint, OutputStream out) throws IOException {
        // The supplied codec fills a new four-byte array starting at offset 0, and whatever array
        // it returns is written as is.
        out.write(uint.writeInt(data, new byte[4], 0));
    }

    /**
     * OutputStream.write(int) keeps only the low eight bits, so each shift picks out one byte;
     * 0x01020304 is written as 01 02 03 04.
     */
    public static void writeIntBigEndian(int data, OutputStream out) throws IOException {
        out.write(data >>> 24);
        out.write(data >>> 16);
        out.write(data >>> 8);
        out.write(data);
    }

    /**
     * The same bytes in reverse order: 0x01020304 is written as 04 03 02 01.
     */
    public static void writeIntLittleEndian(int data, OutputStream out) throws IOException {
        out.write(data);
        out.write(data >>> 8);
        out.write(data >>> 16);
        out.write(data >>> 24);
    }

    public static int readInt(com.elrorio.util.ByteCodec uint, InputStream in) throws IOException {
        // Reads exactly four bytes with IoUtils.readFully, then lets the supplied codec decide
        // their order.
        return uint.readInt(IoUtils.readFully(new byte[4], in), 0);
    }

    public static int readIntBigEndian(InputStream in) throws IOException {
        int current = state;
        // Java evaluates the operands left to right, so the first byte read lands in the top
        // position. Example: the bytes 00 00 01 00 give 256.
        int value = (IoUtils.readUnsignedByte(in) << 24) |
                (IoUtils.readUnsignedByte(in) << 16) |
                (IoUtils.readUnsignedByte(in) << 8) |
                (IoUtils.readUnsignedByte(in));
        if (ArgChecks.counter != 0) {
            current++;
            state = current;
        }
        return value;
    }

    public static int readIntLittleEndian(InputStream in) throws IOException {
        int current = state;
        int value = (IoUtils.readUnsignedByte(in)) |
                (IoUtils.readUnsignedByte(in) << 8) |
                (IoUtils.readUnsignedByte(in) << 16) |
                (IoUtils.readUnsignedByte(in) << 24);
        if (current != 0) {
            ArgChecks.counter++;
        }
        return value;
    }

    /**
     * Encoder used by write and read; a null value makes either of them throw
     * NullPointerException.
     */
    private final com.elrorio.util.ByteCodec uint;

    public IntCodec(com.elrorio.util.ByteCodec uint) {
        this.uint = uint;
    }

    @Override
    public void write(Integer data, OutputStream out) throws IOException {
        writeInt(data, uint, out);
    }

    @Override
    public Integer read(InputStream in) throws IOException {
        return readInt(uint, in);
    }
}
