/*
 * A growable byte array that is filled by the append methods and read back by copy, by substring
 * search or as decoded text. All appends go through append(byte[], int, int), which grows the
 * backing array through expand before writing at the bytes position. Searches and comparisons look
 * only at the first bytes entries.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;

public class ByteBuffer {

	private static final int DEFAULT_BUFFER_SIZE = 8096;
	private byte[] buffer;
	private int bytes;

	public ByteBuffer() {
		this(DEFAULT_BUFFER_SIZE);
	}

	public ByteBuffer(int startSize) {
		buffer = new byte[startSize];
		bytes = 0;
	}

	/**
	 * Adopts the given array as the backing store without copying, and treats all of it as
	 * content.
	 */
	public ByteBuffer(byte[] data) {
		buffer = data;
		bytes += data.length;
	}

	public void append(ByteBuffer data) {
		append(data.toByteArray());
	}

	public void append(byte[] data, int offset, int length) {
		if (data != null) {
			// Grows before the copy loop, so the loop can write past the old end. The offset and
			// length are not range-checked here.
			expand(bytes + length);

			for (int ix = 0; ix < length; ix++) {
				buffer[bytes++] = data[offset + ix];
			}
		}
	}

	public void append(byte[] data) {
		if (data != null) {
			append(data, 0, data.length);
		}
	}

	public void append(byte data) {
		byte[] tmp = new byte[1];

		tmp[0] = data;
		append(tmp, 0, tmp.length);
	}

	public void append(String data, String encoding) throws UnsupportedEncodingException {
		if (data == null) {
			return;
		}

		byte[] sData = (encoding != null) ? data.getBytes(encoding) : data.getBytes();

		append(sData);
	}

	public void append(char[] data) {
		for (int ix = 0; ix < data.length; ix++) {
			append(data[ix]);
		}
	}

	/**
	 * The cast keeps only the low 8 bits of the char.
	 */
	public void append(char data) {
		append((byte)data);
	}

	private void expand(int newSize) {
		if (newSize > buffer.length) {
			// Allocates 10% beyond what is needed. Needing 9000 bytes in an 8096-byte array gives
			// 9900.
			newSize = (int)(newSize * 1.1);

			byte[] tmp = new byte[newSize];

			System.arraycopy(buffer, 0, tmp, 0, bytes);
			buffer = tmp;
		}
	}

	public byte[] toByteArray() {
		byte[] tmp = new byte[bytes];

		System.arraycopy(buffer, 0, tmp, 0, bytes);

		return tmp;
	}

	@Override
	public String toString() {
		// Decodes with the platform default charset.
		return new String(buffer, 0, bytes);
	}

	public String toString(String encoding) throws UnsupportedEncodingException {
		return new String(buffer, 0, bytes, encoding);
	}

	public int length() {
		return bytes;
	}

	public ByteBuffer getBuffer(int offset, int length) {
		// The second argument acts as an end index, so getBuffer(2, 5) copies the 3 bytes at
		// indexes 2 to 4.
		int size = length - offset;

		try {
			byte[] tmp = new byte[size];

			System.arraycopy(buffer, offset, tmp, 0, size);

			return new ByteBuffer(tmp);
		}
		catch (Exception ex) {}

		// A negative size or an out-of-range copy ends up here and returns an empty buffer with
		// the default capacity.
		return new ByteBuffer();
	}

	public ByteBuffer getBuffer(int offset) {
		return getBuffer(offset, bytes);
	}

	public int indexOf(byte data, int offset) {
		byte[] tmp = new byte[1];

		tmp[0] = data;

		return indexOf(tmp, offset);
	}

	public int indexOf(byte data) {
		return indexOf(data, 0);
	}

	/**
	 * Walks the content once while counting how many leading bytes of data have matched so far,
	 * and returns the start index of the first full match or -1.
	 */
	public synchronized int indexOf(byte[] data, int offset) {
		int ret = -1;
		int index = 0;

		for (int ix = offset; ix < bytes; ix++) {
			byte tmp = buffer[ix];

			if (data[index] == tmp) {
				index++;

				if (index != data.length) {
					continue;
				}

				// Converts the position of the last matched byte into the start. For content
				// "abcab" and data "ca", the match ends at 3, so the result is 3 - 2 + 1 = 2.
				ret = ix - data.length + 1;

				break;
			}

			// After a mismatch the count restarts, and the current byte is tried again as a
			// possible first byte of a new match.
			if (index != 0) {
				index = 0;
			}

			if (data[index] == tmp) {
				index++;

				if (index != data.length) {
					continue;
				}

				ret = ix - data.length + 1;

				break;
			}
		}

		return ret;
	}

	public int indexOf(byte[] data) {
		return indexOf(data, 0);
	}

	public int indexOf(String data, String enc, int offset) throws UnsupportedEncodingException {
		byte[] tmp = data.getBytes(enc);

		return indexOf(tmp, offset);
	}
	
    /**
     * Checks whether the buffer contains the whole byte sequence or, when
     * allBytes is false, any single byte of it.
     * 
     * @param data bytes to look for
     * @param allBytes whether the whole sequence must be found
     * @return true if found
     */
    public boolean contains(byte[] data, boolean allBytes) {
        if (allBytes) {
            if (indexOf(data) != -1) {
                return true;
            }
        } else {
            for (int i=0; i < data.length; i++) {
                // Each byte is searched separately, so a single occurrence of any one of them is
                // enough.
                if (indexOf(data[i]) != -1) return true;
            }
        }

        return false;
    }

	public boolean contains(byte[] data) {
		return contains(data, false);
	}
	
	public int indexOf(String data, String enc) throws UnsupportedEncodingException {
		return indexOf(data, enc, 0);
	}

	public boolean startsWith(String data, String enc) throws UnsupportedEncodingException {
		// Decodes the whole content with the given charset and compares it as text, not as bytes.
		return toString(enc).startsWith(data);
	}

	public boolean endsWith(String data, String enc) throws UnsupportedEncodingException {
		return toString(enc).endsWith(data);
	}

	public boolean equals(String data, String enc) throws UnsupportedEncodingException {
		return toString(enc).equals(data);
	}

	@Override
    public boolean equals(Object otherObj) {
		if (otherObj instanceof ByteBuffer) {
			// Compares copies of the used content only, so spare capacity in the backing arrays
			// does not affect equality.
			byte[] other = ((ByteBuffer)otherObj).toByteArray();
			byte[] mine = toByteArray();

			boolean iRet = true;

			if (other.length != mine.length) {
				iRet = false;
			}
			else {
				for (int ix = 0; ix < other.length; ix++) {
					if (other[ix] != mine[ix]) {
						iRet = false;

						break;
					}
				}
			}

			return iRet;
		}

		return false;
	}
}
