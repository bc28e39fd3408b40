/*
 * Reads and writes 32-bit ints as four bytes, in big-endian order, little-endian order, or the
 * layout a ByteConverter produces. The instance methods go through the converter given at
 * construction. The static big- and little-endian helpers shift the bytes by hand.
 */
package com.elrorio.util.serial;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntegerCodec implements StreamCodec<Integer> {

    public static void writeInt(int value, ByteConverter lengthCodec, OutputStream out) throws IOException {
        // This is a four-byte scratch array for the converter to fill from offset 0; the array the
        // converter returns is what gets written.
        final byte[] bytes = new byte[4];
        out.write(lengthCodec.writeInt(value, bytes, 0));
    }

    public static void writeInt(int value, OutputStream out) throws IOException {
        // write(int) keeps only the low 8 bits, so each shift selects one byte: 0x01020304 goes
        // out as 01 02 03 04.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeLittleEndianInt(int value, OutputStream out) throws IOException {
        // The same bytes go out in reverse order, so 0x01020304 is written as 04 03 02 01.
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    public static int readInt(ByteConverter lengthCodec, InputStream in) throws IOException {
        // Exactly four bytes are read before the converter decodes them.
        final byte[] bytes = IoUtils.readFully(new byte[4], in);
        return lengthCodec.readInt(bytes, 0);
    }

    public static int readInt(InputStream in) throws IOException {
        // The operands are evaluated left to right, so the first byte read lands in the top 8
        // bits; bytes 01 02 03 04 give 0x01020304.
        return (IoUtils.readUnsignedByte(in) << 24) |
               (IoUtils.readUnsignedByte(in) << 16) |
               (IoUtils.readUnsignedByte(in) << 8) |
                IoUtils.readUnsignedByte(in);
    }

    public static int readLittleEndianInt(InputStream in) throws IOException {
        // Here the first byte read is the lowest, so bytes 04 03 02 01 give 0x01020304.
        return IoUtils.readUnsignedByte(in) |
               (IoUtils.readUnsignedByte(in) << 8) |
               (IoUtils.readUnsignedByte(in) << 16) |
               (IoUtils.readUnsignedByte(in) << 24);
    }

    private final ByteConverter lengthCodec;

    public IntegerCodec(ByteConverter lengthCodec) {
        this.lengthCodec = lengthCodec;
    }

    @Override
    public void write(Integer n, OutputStream out) throws IOException {
        writeInt(n, lengthCodec, out);
    }

    @Override
    public Integer read(InputStream in) throws IOException {
        return readInt(lengthCodec, in);
    }
}
