/*
 * Sits between a writer and the stream it writes to, forwarding each write unchanged and then
 * passing the byte count to an OutputStreamListener. Construction calls start and close calls
 * done, so the listener sees start, then byte counts, then done.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

// Wraps an output stream and reports every written byte count to a listener

public class MonitoredOutputStream extends OutputStream {
	
	private OutputStream out;
	private OutputStreamListener listener;


	public MonitoredOutputStream(OutputStream out, OutputStreamListener listener) {
		Assert.notNull(out);
		Assert.notNull(listener);
		this.out = out;
		this.listener = listener;
		// Starting here makes the listener ready before the first write reaches it.
		this.listener.start();
	}

	public void write(int i) throws IOException {
		out.write(i);
		fireBytesRead(1);
	}

	public void write(byte b[]) throws IOException {
		out.write(b);
		// The count is reported only after the underlying write returns, so a write that throws
		// adds nothing.
		fireBytesRead(b.length);
	}

	public void write(byte b[], int off, int len) throws IOException {
		out.write(b, off, len);
		fireBytesRead(len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
		// done runs only if closing the wrapped stream does not throw.
		listener.done();
	}

	private void fireBytesRead(int numBytes) {
		listener.bytesRead(numBytes);
	}

}
