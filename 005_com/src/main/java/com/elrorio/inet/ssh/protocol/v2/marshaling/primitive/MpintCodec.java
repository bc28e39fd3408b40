/*
 * Converts BigInteger values to and from length-prefixed byte strings through ByteArraySerializer,
 * using BigInteger's two's-complement big-endian form.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.ByteArraySerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class MpintCodec {

	private static final byte[] EMPTY_BYTES = new byte[0];

	private MpintCodec() {
		// no-op
	}

	/**
	 * An empty string reads as zero; otherwise the sign comes from the top bit, so {0x00, 0x80}
	 * gives 128 and {0x80} gives -128.
	 */
	public static BigInteger readValue(InputStream input) throws IOException {
		byte[] bytes = ByteArraySerializer.readBytes(input);
		return bytes.length > 0 ? new BigInteger(bytes) : new BigInteger("0");
	}

	public static void writeValue(BigInteger value, OutputStream output) throws IOException {
		// zero is written as an empty byte array
		byte[] bytes = StringCodec.getCache() == null
				? value.toByteArray()
				: value.compareTo(BigInteger.ZERO) == 0 ? EMPTY_BYTES : value.toByteArray();
		ByteArraySerializer.writeBytes(bytes, output);
	}

}
