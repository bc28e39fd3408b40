/*
 * Presents decrypted application data from SslEngineStreams as an InputStream. Bytes come from a
 * buffer that is refilled through streams.unwrapAndRead only after it is empty. A closed inbound
 * side reads as end of stream, and close shuts the inbound engine.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class RecordInputStream extends InputStream {

	final SslEngineStreams streams;
	private final byte[] singleByte;
	private ByteBuffer buffer;

	private RecordInputStream(SslEngineStreams streams) {
		this.streams = streams;
		buffer = BufferType.APPLICATION.allocate(streams.engine);
		// Flipping the new buffer sets its limit to 0, so it reads as empty and the first read
		// triggers a refill.
		buffer.flip();
		singleByte = new byte[1];
	}

	@Override
	public int read() throws IOException {

		// A zero count is retried and -1 means end of stream. Otherwise the byte is masked to
		// 0–255, so 0xFF returns 255 rather than -1.
		for (; ; ) {
			int read = read(singleByte, 0, 1);

			if (read == 0) {
				continue;
			}

			if (isEndOfStream(read)) {
				return -1;
			}

			return singleByte[0] & 0xff;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

		if (streams.inbound.isClosed()) return -1;
		refill();
		return drainBuffer(b, off, len);
	}

	@Override
	public int available() throws IOException {
		// Counts only bytes already decrypted into the buffer; it does not ask the engine.
		return buffer.remaining();
	}

	@Override
	public void close() throws IOException {
		streams.closeInboundEngine();
	}

	private boolean isEndOfStream(int read) {
		return -1 == read;
	}

	private void refill() throws IOException {
		if (buffer.hasRemaining()) {
			return;
		}

		buffer.clear();
		// unwrapAndRead returns the buffer to read from next, and that buffer replaces the field.
		buffer = streams.unwrapAndRead(buffer);
	}

	private int drainBuffer(byte[] b, int off, int len) {
		boolean s = buffer.hasRemaining();
		// An empty buffer after refill is reported as -1. Otherwise it copies min(len, remaining);
		// for example, len 10 with 4 remaining copies 4.
		if (!s) return -1;
		else {
			int copied = Math.min(len, buffer.remaining());
			buffer.get(b, off, copied);
			return copied;
		}
	}

}
