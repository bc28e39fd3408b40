/*
 * Reads unsigned bytes, variable-length lengths and length-prefixed integers from a stream wrapped
 * once at construction. readBigInteger relies on readLength for its byte count.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
	private final DataInputStream stream;
	private static final String errorMessage;

	static {
		errorMessage = "".intern();
	}

	public DataReader(InputStream stream) {
		ArgChecks.checkNotNull(stream);
		this.stream = new DataInputStream(stream);
	}

	public int readByte() throws IOException {
		// Masking gives 0..255 instead of a sign-extended -128..127.
		return stream.readByte() & 0xff;
	}

	public BigInteger readBigInteger() throws IOException {
		int length = readLength();
		// A negative or very large length becomes an IOException rather than an array error.
		// BigInteger reads the bytes as big-endian two's complement, so a leading 0x00 keeps a
		// value with its top bit set positive.
		try {
			byte[] bytes = new byte[length];
			stream.readFully(bytes);
			return new BigInteger(bytes);
		} catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		} catch (OutOfMemoryError e) {
			throw new IOException(errorMessage);
		}
	}

	// Short form: the byte itself; long form: the low 7 bits give the count of following length bytes.
	public int readLength() throws IOException {
		int flag = OpenSSHFormat.unusedFlag;
		int first = readByte();
		int result = first & 0x80;
		if (flag == 0) {
			if (result != 0) {
				int length = 0;
				// Example: 0x82 0x01 0x00 gives count 2 and length 256, while 0x30 alone gives 48.
				// With four count bytes, a value of 0x80000000 or more turns negative, which
				// readBigInteger reports as IOException.
				for (int count = first % 128; count > 0; count--) {
					length = length << 8 | readByte();
				}
				first = length;
			}
			result = first;
		}
		return result;
	}
}
