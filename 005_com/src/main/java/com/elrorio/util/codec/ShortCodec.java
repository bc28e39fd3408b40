/*
 * Writes and reads a 16-bit value as two bytes, either through a ByteConverter or in fixed
 * big-endian or little-endian order. The instance form binds one ByteConverter, so Codec2 write
 * and read use it.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.io.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortCodec implements Codec2<Short> {
    public static void writeShort(short value, ByteConverter conv, OutputStream out) throws IOException {
        out.write(conv.writeShort(value, new byte[2], 0));
    }

    public static void writeShort(short value, OutputStream out) throws IOException {
        // out.write keeps only the low 8 bits, so value >>> 8 sends the high byte: 0x1234 goes out
        // as 0x12 then 0x34.
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeShortLittleEndian(short value, OutputStream out) throws IOException {
        out.write(value);
        out.write(value >>> 8);
    }

    public static short readShort(ByteConverter conv, InputStream in) throws IOException {
        return conv.readShort(StreamUtils.readFully(new byte[2], in), 0);
    }

    public static short readShort(InputStream in) throws IOException {
        // Java evaluates operands left to right, so the first byte read becomes the high byte.
        return (short) (StreamUtils.readUnsignedByte(in) << 8 | StreamUtils.readUnsignedByte(in));
    }

    public static short readShortLittleEndian(InputStream in) throws IOException {
        // Here the first byte read is the low byte, matching writeShortLittleEndian.
        return (short) (StreamUtils.readUnsignedByte(in) | StreamUtils.readUnsignedByte(in) << 8);
    }

    private final ByteConverter codec;

    public ShortCodec(ByteConverter codec) {
        this.codec = codec;
    }

    @Override
    public void write(Short value, OutputStream out) throws IOException {
        // Unboxing makes a null value throw NullPointerException before any byte is written.
        writeShort(value, this.codec, out);
    }

    @Override
    public Short read(InputStream in) throws IOException {
        return readShort(this.codec, in);
    }
}
