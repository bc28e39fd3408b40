/*
 * Reads length-prefixed fields from a stream: each field is a 4-byte big-endian length followed by
 * that many bytes, returned raw, decoded as text with a fixed charset, or turned into a
 * BigInteger. Bad lengths and allocation failures surface as an IOException carrying one shared
 * message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
	private final DataInputStream input;
	private static final String errorMessage = decryptString(toCharArrayXor(""));
	private static final String CHARSET = decryptString(toCharArrayXor(""));


	public DataReader(InputStream is) {
		Assert.notNull(is);
		input = new DataInputStream(is);
	}

	public byte[] readByteArray() throws IOException {
		try {
			int length = input.readInt();
			// A negative length is rejected before anything is allocated.
			if (length < 0)
				throw new IOException(errorMessage);
			// The buffer never exceeds 8192 bytes, so a huge declared length is not allocated up
			// front; for example a length of 20000 reads at most 8192 bytes per call, so at least
			// three reads.
			int chunk = Math.min(length, 8192);
			ByteArrayOutputStream result = new ByteArrayOutputStream(chunk);
			byte[] buffer = new byte[chunk];
			int remaining = length;
			while (remaining > 0) {
				int count = input.read(buffer, 0, Math.min(remaining, buffer.length));
				// The stream ended before the declared length was reached.
				if (count < 0)
					throw new EOFException();
				result.write(buffer, 0, count);
				remaining -= count;
			}
			return result.toByteArray();
		} catch (NegativeArraySizeException e) {
			throw new IOException(errorMessage);
		} catch (OutOfMemoryError e) {
			// A length that exhausts memory while the output grows is reported as an IOException
			// instead of an Error.
			throw new IOException(errorMessage);
		}
	}

	public String readString() throws IOException {
		return new String(readByteArray(), CHARSET);
	}

	public BigInteger readBigInteger() throws IOException {
		// Bytes are read as big-endian two's complement, so a set top bit gives a negative number,
		// and a zero-length field makes the BigInteger constructor throw NumberFormatException.
		return new BigInteger(readByteArray());
	}

    static private char[] toCharArrayXor(String param1) {
        char[] chars = param1.toCharArray();
        if (chars.length == 1) { chars[0] ^= 75; /*K*/};
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    static private String decryptString(char[] str) {
        for (int i = 0, chars = str.length; i < chars; i++) {
            switch (i % 5) {
                case 0: str[i] ^= 36; /*$*/ break;
                case 1: str[i] ^= 47; break;
                case 2: str[i] ^= 100; /*d*/ break;
                case 3: str[i] ^= 103; /*g*/ break;
                default: str[i] ^= 75; /*K*/
            }
        }
        return new String(str).intern();
    }
}
