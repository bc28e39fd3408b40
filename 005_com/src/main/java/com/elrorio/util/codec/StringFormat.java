/*
 * Stores a string as its bytes in a charset behind a 16-bit length prefix by delegating to
 * ByteArrayFormat. Each reader matches one writer: the converter form pairs with the readString
 * that takes a converter, the plain form with the big-endian readString, and the little-endian
 * form with its own reader; mixing them misreads the length. Instances use the converter form.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringFormat implements StreamCodec<String> {

	public static void writeString(String data,
								   ByteConverter codec,
								   Charset charset,
								   OutputStream out) throws IOException {
		// The prefix counts encoded bytes, not characters: "é" in UTF-8 is two bytes, so the
		// prefix is 2; ByteArrayFormat checks this count against 65536 first.
		ByteArrayFormat.writeBlock(data.getBytes(charset), codec, out);
	}

	public static void writeString(String data,
								   Charset charset,
								   OutputStream out) throws IOException {
		ByteArrayFormat.writeChunk(data.getBytes(charset), out);
	}

	public static void writeStringLittleEndian(String data,
								   Charset charset,
								   OutputStream out) throws IOException {
		ByteArrayFormat.writeChunkLittleEndian(data.getBytes(charset), out);
	}

	public static String readString(ByteConverter codec,
									Charset charset,
									InputStream in) throws IOException {
		return new String(ByteArrayFormat.readBlock(codec, in), charset);
	}

	public static String readString(Charset charset,
									InputStream in) throws IOException {
		return new String(ByteArrayFormat.readChunk(in), charset);
	}

	public static String readStringLittleEndian(Charset charset,
									InputStream in) throws IOException {
		return new String(ByteArrayFormat.readChunkLittleEndian(in), charset);
	}

	private final ByteConverter codec;
	private final Charset charset;

	public StringFormat(ByteConverter codec,
						Charset charset) {
		this.codec = codec;
		this.charset = charset;
	}

	@Override
	public void write(String s,
					  OutputStream outputStream) throws IOException {
		writeString(s, codec, charset, outputStream);
	}

	@Override
	public String read(InputStream inputStream) throws IOException {
		return readString(codec, charset, inputStream);
	}
}
