package com.elrorio.inet.util;

public class Uuencode implements Codec {

	private static char[] encodeTable = new char[64];

	static {
		for (int i = 0; i < encodeTable.length; i++) {
			encodeTable[i] = (char) (i + 32);
		}
	}

	private static byte[] decodeTable = new byte[128];

	static {
		for (int i = 0; i < encodeTable.length; i++) {
			decodeTable[encodeTable[i]] = (byte) i;
		}
	}

	private static final String[] lookupStrings;

	static {
		String[] strings = new String[4];
		int idx = 0;
		String packed = "";
		int length = '\u0007';
		int key = 7;
		int pos = 0;
		boolean secondBlock = false;
		while (true) {
			char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 27;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[idx++] = new String(chars).intern();
			pos += length;
			if (pos < packed.length()) {
				// each following entry is prefixed by its length
				length = packed.charAt(pos++);
			} else if (!secondBlock) {
				// the remaining entries come from a second block with its own key
				secondBlock = true;
				packed = "";
				length = '\u000b';
				key = 106;
				pos = 0;
			} else {
				break;
			}
		}
		lookupStrings = strings;
	}

	@Override
	public char[] encode(byte[] inBuf) {
		String[] classNeeded = TimedSocket.getFlags();

		if (classNeeded != null) {
			if (inBuf == null) {
				return null;
			}
		}
		int chunkSize = inBuf.length;
		if (classNeeded != null) {
			if (chunkSize == 0) {
				return new char[0];
			}
			chunkSize = 45;
		}
		char[] suffix = System.getProperty(lookupStrings[3], "").toCharArray();
		char[] outBuf = new char[((inBuf.length + 2) / 3) * 4 + ((inBuf.length + chunkSize - 1) / chunkSize) * (suffix.length + 1)];
		int inOffset = 0;
		int outOffset = 0;
		// full lines: length character, encoded bytes, line separator
		while (inOffset + chunkSize < inBuf.length) {
			outBuf[outOffset++] = encodeTable[chunkSize];
			int chunk = inOffset + chunkSize;
			while (inOffset < chunk) {
				outBuf[outOffset++] = encodeTable[((inBuf[inOffset] >>> 2) & 0x3F)];
				outBuf[outOffset++] = encodeTable[(((inBuf[(inOffset + 1)] >>> 4) & 0xF) | (inBuf[inOffset] << 4 & 0x3F))];
				outBuf[outOffset++] = encodeTable[(((inBuf[(inOffset + 2)] >>> 6) & 0x3) | (inBuf[(inOffset + 1)] << 2 & 0x3F))];
				outBuf[outOffset++] = encodeTable[(inBuf[(inOffset + 2)] & 0x3F)];

				inOffset += 3;
			}

			for (int k = 0; k < suffix.length; k++) {
				outBuf[outOffset++] = suffix[k];
			}
		}
		// last line
		outBuf[outOffset++] = encodeTable[(inBuf.length - inOffset)];
		int suffixStart = 0;
		lastLine: {
			while (inOffset + 2 < inBuf.length) {
				outBuf[outOffset++] = encodeTable[((inBuf[inOffset] >>> 2) & 0x3F)];
				outBuf[outOffset++] = encodeTable[(((inBuf[(inOffset + 1)] >>> 4) & 0xF) | (inBuf[inOffset] << 4 & 0x3F))];
				outBuf[outOffset++] = encodeTable[(((inBuf[(inOffset + 2)] >>> 6) & 0x3) | (inBuf[(inOffset + 1)] << 2 & 0x3F))];
				outBuf[outOffset++] = encodeTable[(inBuf[(inOffset + 2)] & 0x3F)];
				inOffset += 3;

				if (classNeeded == null) {
					suffixStart = inOffset;
					break lastLine;
				}
			}
			if (classNeeded == null) {
				if (inOffset < inBuf.length - 1) {
					outBuf[(outOffset++)] = encodeTable[((inBuf[inOffset] >>> 2) & 0x3F)];
					outBuf[(outOffset++)] = encodeTable[(inBuf[inOffset] << 4 & 0x3F)];
					outBuf[(outOffset++)] = encodeTable[0];
					outBuf[(outOffset++)] = encodeTable[0];
				}
			} else if (inOffset < inBuf.length - 1) {
				// two bytes left
				outBuf[outOffset++] = encodeTable[((inBuf[inOffset] >>> 2) & 0x3F)];
				outBuf[outOffset++] = encodeTable[(((inBuf[(inOffset + 1)] >>> 4) & 0xF) | (inBuf[inOffset] << 4 & 0x3F))];
				outBuf[outOffset++] = encodeTable[(inBuf[(inOffset + 1)] << 2 & 0x3F)];
				outBuf[outOffset++] = encodeTable[0];
			} else if (inOffset < inBuf.length) {
				// one byte left
				outBuf[(outOffset++)] = encodeTable[((inBuf[inOffset] >>> 2) & 0x3F)];
				outBuf[(outOffset++)] = encodeTable[(inBuf[inOffset] << 4 & 0x3F)];
				outBuf[(outOffset++)] = encodeTable[0];
				outBuf[(outOffset++)] = encodeTable[0];
			}
		}
		for (int k = suffixStart; k < suffix.length; k++) {
			outBuf[outOffset++] = suffix[k];
			if (classNeeded == null) {
				return outBuf;
			}
		}
		if (outOffset != outBuf.length) {
			throw new Error(lookupStrings[2] + outBuf.length + lookupStrings[1] + outOffset + lookupStrings[0]);
		}
		return outBuf;
	}

	@Override
	public byte[] decode(char[] inBuf) {
		String[] classNeeded = TimedSocket.getFlags();

		if (classNeeded != null) {
			if (inBuf == null) {
				return null;
			}
		}
		byte[] outBuf = new byte[inBuf.length / 4 * 3];
		int inOffset = 0;
		int outOffset = 0;
		int resultLength;
		while (true) {
			if (inOffset >= inBuf.length) {
				resultLength = outOffset;
				break;
			}
			// the first character of a line gives its decoded length
			int len = decodeTable[inBuf[(inOffset++)]] + outOffset;
			if (classNeeded == null) {
				resultLength = len;
				break;
			}
			while (outOffset + 2 < len) {
				int t0 = decodeTable[inBuf[inOffset]];
				int t1 = decodeTable[inBuf[(inOffset + 1)]];
				int t2 = decodeTable[inBuf[(inOffset + 2)]];
				int t3 = decodeTable[inBuf[(inOffset + 3)]];
				outBuf[outOffset++] = ((byte) ((t0 << 2 & 0xFF) | t1 >>> 4 & 0x3));
				outBuf[outOffset++] = ((byte) ((t1 << 4 & 0xFF) | t2 >>> 2 & 0xF));
				outBuf[outOffset++] = ((byte) ((t2 << 6 & 0xFF) | t3 & 0x3F));
				inOffset += 4;
			}
			if (outOffset < len) {
				int t0 = decodeTable[inBuf[inOffset]];
				int t1 = decodeTable[inBuf[(inOffset + 1)]];
				outBuf[outOffset++] = ((byte) ((t0 << 2 & 0xFF) | t1 >>> 4 & 0x3));
			}
			if (outOffset < len) {
				int t1 = decodeTable[inBuf[(inOffset + 1)]];
				int t2 = decodeTable[inBuf[(inOffset + 2)]];
				outBuf[outOffset++] = ((byte) ((t1 << 4 & 0xFF) | t2 >>> 2 & 0xF));
			}
			// skip the rest of the line, then the line break characters
			while (inOffset < inBuf.length && inBuf[inOffset] != 10 && inBuf[inOffset] != 13) {
				inOffset++;
			}
			while (inOffset < inBuf.length && (inBuf[inOffset] == 10 || inBuf[inOffset] == 13)) {
				inOffset++;
			}
		}
		byte[] tmp = outBuf;
		outBuf = new byte[resultLength];
		System.arraycopy(tmp, 0, outBuf, 0, outOffset);

		return outBuf;
	}
}
