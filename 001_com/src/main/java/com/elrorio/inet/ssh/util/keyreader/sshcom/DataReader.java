/*
 * Reads big-endian length-prefixed fields from a byte stream: 32-bit ints, byte strings with a
 * 4-byte length, text decoded from those bytes, and integers whose prefix counts bits. Every call
 * consumes bytes from the one DataInputStream, so callers must read fields in exactly the order
 * they were written. Bad sizes in a prefix surface as IOException rather than as runtime errors,
 * and a stream that ends early fails in readFully with EOFException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

	private static final String charset = decode("");
	private final DataInputStream input;
	private static String errorMessage = decode("");

	// Unmasks a stored string: each char is XORed with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 97;
					break;
				default:
					mask = 12;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public DataReader(InputStream input) {
		ArgChecks.checkNotNull(input);
		this.input = new DataInputStream(input);
	}

	public int readInt()
			throws IOException {
		return input.readInt();
	}

	public byte[] readStringAsByteArray()
			throws IOException {
		try {
			// A negative length makes the allocation throw, and an oversized one may exhaust
			// memory; both are turned into IOException so corrupt input does not escape as an
			// unchecked error.
			byte[] data = new byte[input.readInt()];
			input.readFully(data);
			return data;
		}
		catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		}
		catch (OutOfMemoryError ome) {
			throw new IOException(errorMessage);
		}
	}

	public String readString()
			throws IOException {
		byte[] data = readStringAsByteArray();
		return new String(data, charset);
	}

	public BigInteger readMpint()
			throws IOException {
		// the length prefix is given in bits
		int size = (readInt() + 7) / 8;
		// A zero size reads no bytes and yields zero.
		if (size == 0) {
			return new BigInteger(new byte[1]);
		}
		try {
			byte[] data = new byte[size];
			input.readFully(data);
			return new BigInteger(prependSignByte(data));
		}
		catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		}
		catch (OutOfMemoryError ome) {
			throw new IOException(errorMessage);
		}
	}

	// Adds a leading zero byte when the high bit is set so the value stays positive.
	private byte[] prependSignByte(byte[] number) {
		// Example: BigInteger reads {0x80} as -128, so it becomes {0x00, 0x80}, which is 128;
		// {0x7F} is returned unchanged.
		if (number.length >= 1 && number[0] < 0) {
			byte[] result = new byte[number.length + 1];
			System.arraycopy(number, 0, result, 1, number.length);
			return result;
		}
		return number;
	}

}
