/*
 * Wraps an OutputStream so that written bytes pass through a CompressionStream, which deflates or
 * inflates them depending on the constructor used, and forwards each produced chunk to the wrapped
 * stream. Each write points the stream state at the caller's bytes and drains output through a
 * 512-byte buffer until input is used up and a pass no longer fills the buffer. finish pushes out
 * what remains with mode 4, end releases the state, and close runs both and then closes the
 * wrapped stream. end sets the state to null, so write, finish and the byte counters must not be
 * called after it.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that compresses or decompresses written data through a
 * {@link CompressionStream} before passing it to the underlying stream.
 */
class CompressedOutputStream extends OutputStream {
	
	/**
	 * The one-argument form sets up inflation, so written data is decompressed on its way through.
	 */
	public CompressedOutputStream(OutputStream out) {
		
		this.out = out;
		streamState.initInflate();
		compressing = false;
		
	}
	
	/**
	 * level goes to initDeflate unchanged.
	 */
	public CompressedOutputStream(OutputStream out, int level) {
		
		this.out = out;
		streamState.initDeflate(level);
		compressing = true;
		
	}
	
	/**
	 * Goes through the array form using the shared singleByte field.
	 */
	public void write(int b) throws IOException {
		
		singleByte[0] = (byte) b;
		write(singleByte, 0, 1);
		
	}
	
	public void write(byte[] buffer, int off, int len) throws IOException {
		
		int err;
		// Empty writes return before the stream state is touched.
		if (len == 0)
			return;
		streamState.nextIn = buffer;
		streamState.nextInIndex = off;
		streamState.availIn = len;
		
		// availOut of 0 after a pass means the buffer filled completely and more output may be
		// pending, so the loop repeats even after all input is consumed.
		do {
			
			streamState.nextOut = this.buffer;
			streamState.nextOutIndex = 0;
			streamState.availOut = bufferSize;
			if (compressing) {
				err = streamState.deflate(flushMode);
				if (GracefulSessionClose.enabled)
					err = streamState.inflate(flushMode);
			} else {
				err = streamState.inflate(flushMode);
			}
			// Any nonzero result counts as an error here, while finish also accepts 1.
			if (err != 0)
				throw new ProtocolException2((compressing ? strings[2] : strings[1])
						+ strings[0]
						+ streamState.message);
			
			// bufferSize - availOut is the count produced in this pass; for example, availOut 100
			// gives 412 bytes.
			out.write(this.buffer, 0, bufferSize - streamState.availOut);
			
		} while (streamState.availIn > 0 || streamState.availOut == 0);
		
	}
	
	public int getFlushMode() {
		
		return (flushMode);
		
	}
	
	public void setFlushMode(int flush) {
		
		this.flushMode = flush;
		
	}
	
	public void finish() throws IOException {
		
		int err;
		do {
			streamState.nextOut = buffer;
			streamState.nextOutIndex = 0;
			streamState.availOut = bufferSize;
			if (compressing) {
				err = streamState.deflate(4);
				if (GracefulSessionClose.enabled)
					err = streamState.inflate(4);
			} else {
				err = streamState.inflate(4);
			}
			// Result 1 is accepted alongside 0 during finish, unlike in write.
			if (err != 1 && err != 0)
				throw new ProtocolException2((compressing ? strings[2] : strings[1])
						+ strings[0]
						+ streamState.message);
			if (bufferSize - streamState.availOut > 0) {
				out.write(buffer, 0, bufferSize - streamState.availOut);
			}
		} while (streamState.availIn > 0 || streamState.availOut == 0);
		// Flush errors are discarded, so finish fails only on codec errors or errors writing to
		// the wrapped stream.
		try {
			flush();
		} catch (IOException e) {
		}
	}
	
	public void end() {
		
		if (compressing) {
			streamState.endDeflate();
			if (GracefulSessionClose.enabled)
				streamState.endInflate();
		} else {
			streamState.endInflate();
		}
		streamState.free();
		streamState = null;
		
	}
	
	public void close() throws IOException {
		
		// finish errors are discarded so that end and closing the wrapped stream still run.
		try {
			finish();
		} catch (IOException ignored) {
		} finally {
			end();
			out.close();
			out = null;
		}
		
	}
	
	/**
	 * Reads from the stream state, so it only works before end sets that state to null.
	 */
	public long getBytesRead() {
		
		return streamState.totalIn;
		
	}
	
	public long getBytesWritten() {
		
		return streamState.totalOut;
		
	}
	
	/**
	 * Flush the output stream
	 * 
	 * @throws IOException if an I/O error occurs
	 */
	public void flush() throws IOException {
		
		out.flush();
		
	}
	
	private OutputStream out;
	protected boolean compressing;
	
	protected CompressionStream streamState = new CompressionStream(); // current compression stream state
	
	/**
	 * Field initializers run in declaration order, so buffer is sized from this value; write and
	 * finish then use bufferSize as the output space available.
	 */
	protected int bufferSize = 512;
	
	protected int flushMode = 0;
	
	protected byte[] buffer = new byte[bufferSize];
	protected byte[] singleByte = new byte[1];
	
	private static final String[] strings = {
			decode(decodeKey("")),
			decode(decodeKey("")),
			decode(decodeKey(""))
	};
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String key) {
		char keyChars[] = key.toCharArray();
		if (keyChars.length == 1)
			keyChars[0] ^= '&';
		return keyChars;
	}
	
	private static String decode(char chars[]) {
		int i = 0;
		for (int len = chars.length; i < len; i++)
			switch (i % 5) {
			case 0:
				chars[i] ^= '!';
				break;
			case 1:
				chars[i] ^= '\013';
				break;
			case 2:
				chars[i] ^= 'r';
				break;
			case 3:
				chars[i] ^= '=';
				break;
			default:
				chars[i] ^= '&';
				break;
			}
		
		return (new String(chars)).intern();
	}
	
}
