/*
 * Reads and writes 16-bit values either through a ByteConverter, which decides the byte order, or
 * in fixed big- or little-endian order. The instance form always goes through the converter it was
 * given.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortFormat implements StreamCodec<Short> {

	public static void writeShort(short v,
								  ByteConverter codec,
								  OutputStream out) throws IOException {
		out.write(codec.writeShort(v, new byte[2], 0));
	}

	/** Writes using real big endian order */
	public static void writeShort(short v,
								  OutputStream out) throws IOException {
		// OutputStream.write keeps only the low eight bits, so 0x1234 writes 0x12 then 0x34.
		out.write(v >>> 8);
		out.write(v);
	}

	/**
	 * Writes little endian 16 bit unsigned int.
	 */
	public static void writeShortLittleEndian(short v,
								  OutputStream out) throws IOException {
		out.write(v);
		out.write(v >>> 8);
	}

	public static short readShort(ByteConverter codec,
								  InputStream in) throws IOException {
		return codec.readShort(IoUtils.readFully(new byte[2], in), 0);
	}

	/** Reads big endian using real big endian order */
	public static short readShort(InputStream in) throws IOException {
		// Java evaluates the left operand first, so the first byte read is the high byte; 0xFF
		// then 0xFE yields (short) -2, which callers mask back to 65534.
		return (short) ((IoUtils.readUnsignedByte(in) << 8) |
				IoUtils.readUnsignedByte(in));
	}

	/** Reads little endian 16 bit unsigned int. */
	public static short readShortLittleEndian(InputStream in) throws IOException {
		// Here the first byte read is the low byte.
		return (short) (IoUtils.readUnsignedByte(in) |
				(IoUtils.readUnsignedByte(in) << 8));
	}

	private final ByteConverter codec;

	public ShortFormat(ByteConverter codec) {
		this.codec = codec;
	}

	@Override
	public void write(Short value,
					  OutputStream out) throws IOException {
		writeShort(value, codec, out);
	}

	@Override
	public Short read(InputStream in) throws IOException {
		return readShort(codec, in);
	}
}
