/*
 * Stream codec that compresses or decompresses byte blocks through one ZStreamState, in a
 * direction chosen at construction and switchable later. Each transform points the stream at the
 * caller's input and at a fixed 131072-byte output buffer, runs one step, and copies out only the
 * bytes produced. The stream state and output buffer are reused across calls, so each call
 * overwrites the previous call's output buffer before copying.
 */
package com.elrorio.inet;

import com.elrorio.inet.scp.protocol.marshaling.CodecBase;

public class ZlibCodec extends CodecBase {

	public static final String NAME;
	private static final int BUFFER_SIZE = 131072;
	/**
	 * Chooses whether transformRange compresses (true) or decompresses (false).
	 */
	private boolean sending = false;
	private final ZStreamState zstream = new ZStreamState();
	/**
	 * Shared output buffer; one call can yield at most BUFFER_SIZE bytes.
	 */
	private final byte[] obuffer = new byte[BUFFER_SIZE];
	private static final String sErrMsg = decode(toXorChars(""));

	static {
		NAME = decode(toXorChars(""));
	}

	public ZlibCodec(boolean sending) {
		super(NAME);
		this.sending = sending;
		if (this.sending) {
			zstream.initCompression(-1);
			// When ZStreamState.flowFlag is true, a sending codec also runs initDecompression,
			// while sending stays true.
			if (!ZStreamState.flowFlag) {
				return;
			}
		}
		zstream.initDecompression();
	}

	/**
	 * Resets the stream to compression, so earlier stream state is dropped.
	 */
	public void startCompression() {
		zstream.initCompression(-1);
		sending = true;
	}

	public void startDecompression() {
		zstream.initDecompression();
		sending = false;
	}

	public String getName() {
		return NAME;
	}

	public byte[] transform(byte[] input) {
		// Covers the whole array, so a null input fails here on input.length.
		return transformRange(input, 0, input.length);
	}

	public byte[] transformRange(byte[] input, int offset, int length) {
		this.zstream.input = input;
		this.zstream.inputOffset = offset;
		this.zstream.inputLength = length;

		this.zstream.output = obuffer;
		this.zstream.outputOffset = 0;
		this.zstream.outputRemaining = (BUFFER_SIZE);

		// Any nonzero status from the one step becomes a RuntimeException with a fixed message.
		int err = sending ? this.zstream.compress(1) : this.zstream.decompress(1);
		if (err != 0) {
			throw new RuntimeException(sErrMsg);
		}

		// Bytes produced equal the buffer size minus what is left; for example, 100000 left gives
		// 31072 bytes.
		int resultSize = BUFFER_SIZE - this.zstream.outputRemaining;
		byte[] result = new byte[resultSize];

		// A fresh array is returned, so the result stays valid after the next call reuses obuffer.
		System.arraycopy(this.obuffer, 0, result, 0, resultSize);

		return result;
	}

	// decodes an obfuscated string constant
	private static final char[] toXorChars(String string) {
		char[] array = string.toCharArray();
		if (array.length == 1) {
			array[0] = (char) (array[0] ^ '^');
		}
		return array;
	}

	/**
	 * XORs each character with one of five keys by index modulo 5 and interns the result.
	 */
	private static final String decode(char[] array) {
		for (int len = array.length, i = 0; len > i; ++i) {
			char c = array[i];
			switch (i % 5) {
				case 0:
					array[i] = (char) (c ^ 'o');
					break;
				case 1:
					array[i] = (char) (c ^ 4);
					break;
				case 2:
					array[i] = (char) (c ^ 'y');
					break;
				case 3:
					array[i] = (char) (c ^ ';');
					break;
				default:
					array[i] = (char) (c ^ '^');
					break;
			}
		}
		return new String(array).intern();
	}

}
