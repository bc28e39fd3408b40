package com.elrorio.filetransfer;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtil;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Piped input stream implementation, which acts like a regular input stream
 * with the only difference, that it supports resumed downloads. It uses
 * existing piped streams as a base class for sending and receiving data
 * (@see java.io.PipedInputStream, java.io.PipedOutputStream).
 * 
 * @see java.io.PipedInputStream
 * @see java.io.PipedOutputStream
 */
public class FileTransferPipedInputStream
	extends
		PipedInputStream
	implements
		Runnable {
	
	private final FileTransfer transfer;
	private final String path;
	private final long offset;
	private final PipedOutputStream output;
	private volatile Exception error;
	
	/**
	 * Streams file specified on the remote server into the piped input stream
	 * Should be closed after use.
	 * 
	 * @param transfer
	 *            file transfer to download with
	 * @param path
	 *            remote file path
	 * @param offset
	 *            position to resume the download from
	 * @return the connected stream
	 * @throws Exception
	 *             if the pipe cannot be connected
	 */
	public static FileTransferPipedInputStream streamFor(final FileTransfer transfer,
		final String path, final long offset) throws Exception {
		final PipedOutputStream output = new PipedOutputStream();
		FileTransferPipedInputStream fileTransferInputStream = new FileTransferPipedInputStream(
			transfer, path, offset, output);
		output.connect(fileTransferInputStream);
		return fileTransferInputStream;
	}
	
	private FileTransferPipedInputStream(FileTransfer transfer, String path,
		long offset, PipedOutputStream output) {
		ArgChecks.notNull(transfer);
		this.transfer = transfer;
		ArgChecks.notNull((Object) path);
		this.path = path;
		this.offset = offset;
		ArgChecks.notNull(output);
		this.output = output;
	}
	
	// Runnable overrides -------------------------------------------------
	
	@Override
	public void run() {
		try {
			transfer.resumeDownload(output, path, offset);
			// streaming finished
		}
		catch(Exception e) {
			error = e;
			// sending error and quiting streaming
		}
		finally {
			IoUtils.closeQuietly(output);
		}
	}
	
	// PipedInputStream overrides ----------------------------------------
	
	/**
	 * Thread-safe overridden read method.
	 * 
	 * @return the byte read, or -1 at the end of the stream
	 */
	@Override
	public synchronized int read() throws IOException {
		checkError();
		return super.read();
	}
	
	/**
	 * Thread-safe overridden read method.
	 * 
	 * @param bytes
	 *            buffer to read into
	 * @param off
	 *            start offset in the buffer
	 * @param len
	 *            maximum number of bytes to read
	 * @return the number of bytes read, or -1 at the end of the stream
	 * @throws IOException
	 *             if reading fails or the download failed
	 */
	@Override
	public synchronized int read(byte[] bytes, int off, int len)
		throws IOException {
		checkError();
		return super.read(bytes, off, len);
	}
	
	// --------------------------------------------------------------------
	
	private void checkError() throws IOException {
		if (error != null) {
			throw ThrowableUtil.toIOException(error);
		}
	}
}
