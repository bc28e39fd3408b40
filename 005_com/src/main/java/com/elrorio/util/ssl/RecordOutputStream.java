/*
 * Sends application bytes through SslEngineStreams as an OutputStream. The caller's data is copied
 * in chunks into a buffer sized for application data, and each chunk goes to streams.wrapAndSend.
 * Writes throw IOException once the outbound side is closed, and close shuts the outbound engine.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class RecordOutputStream extends OutputStream {

	private static final String errorMessage = decode("");
	final SslEngineStreams streams;
	private final ByteBuffer buffer;
	private final byte[] singleByte;

	private RecordOutputStream(SslEngineStreams streams) {
		this.streams = streams;
		buffer = BufferType.APPLICATION.allocate(streams.engine);
		singleByte = new byte[1];
	}

	@Override
	public void write(int b) throws IOException {
		singleByte[0] = (byte) b;
		// Goes through OutputStream.write(byte[]), which calls write(singleByte, 0, 1).
		write(singleByte);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {

		checkOpen();

		// remaining() is read right after loading and before the flush consumes the chunk, so len
		// and off advance by the chunk size. For example, capacity 16384 and len 20000 send 16384
		// and then 3616.
		while (len > 0) {
			loadBuffer(b, off, len);
			len -= buffer.remaining();
			off += buffer.remaining();

			flushBuffer();
			// Throws if the outbound side closed during the send while caller bytes are still
			// unsent.
			ensureDrained(len);
		}
	}

	private void flushBuffer() throws IOException {
		streams.wrapAndSend(buffer);
	}

	@Override
	public void close() throws IOException {
		streams.closeOutboundEngine();
	}

	private void checkOpen() throws IOException {
		if (streams.outbound.isClosed()) {
			throw new IOException(errorMessage);
		}
	}

	private void loadBuffer(byte[] b, int off, int len) {
		// clear, put and then flip leave position 0 and limit equal to the copied count, ready for
		// wrapping.
		buffer.clear();
		int copySize = Math.min(len, buffer.capacity());
		buffer.put(b, off, copySize);
		buffer.flip();
	}

	private void ensureDrained(int len) throws IOException {
		boolean b = streams.outbound.isClosed();
		if(!b) return;
		if (len > 0) {
			throw new IOException(errorMessage);
		}
	}

	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
