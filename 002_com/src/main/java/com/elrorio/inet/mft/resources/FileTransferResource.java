/*
 * Wraps a connected FileTransferClient as a resource that keeps its descriptor, counts as closed
 * once the client is disconnected, and expires a fixed margin before the descriptor's time-to-live
 * runs out. Callers get the client through asTransfer, which first writes a separator line to the
 * client's debug stream. close disconnects the client, logging and dropping any failure, and then
 * closes that debug stream. close, isClosed and asTransfer share the instance lock, so they never
 * overlap on one resource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource
	implements Resource {
	
	/**
	 * Subtracted from the time-to-live so the resource is treated as expired slightly before the
	 * descriptor's deadline.
	 */
	private final long TTL_DELTA = 2000L;
	
	private final ResourceDescriptor descriptor;
	private final FileTransferClient transfer;
	private final Long expirationTime;
	private static final String[] strings;

	public FileTransferResource(ResourceDescriptor descriptor, FileTransferClient transfer) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		Assert.notNull(transfer);
		this.transfer = transfer;
		// With a time-to-live of 60000 ms the resource expires 58000 ms after construction; a null
		// time-to-live leaves expirationTime null, and isExpired then always returns false.
		expirationTime = this.descriptor.getTimeToLive() != null 
		    ? new Long(System.currentTimeMillis() + this.descriptor.getTimeToLive().longValue() - TTL_DELTA) : null;
	}

	@Override
	public ResourceDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public synchronized void close() {
		disconnectTransport();
		IOTools.close(transfer.getDebugStream());
	}

	@Override
	public synchronized boolean isClosed() {
		return !transfer.isConnected();
	}
	
	@Override
	public boolean isExpired() {
	    // The comparison is strict, so at exactly expirationTime the resource still counts as
	    // live.
	    return expirationTime != null && System.currentTimeMillis() > expirationTime.longValue() ;
	}
	
	public synchronized FileTransferClient asTransfer() {
		printDemarcationLine();
		return transfer;
	}

	protected void disconnectTransport() {
		try {
			// Any exception here is logged at FINE and dropped, so close still goes on to close
			// the debug stream.
			transfer.disconnect();
		}  catch (Exception ignoredEx) {
			Logger.getLogger(strings[2]).log(Level.FINE, strings[1], ignoredEx);
		}
	}

	protected void printDemarcationLine() {
		// The debug stream may be null, in which case no line is written and the client is
		// returned as is.
		PrintStream logStream = transfer.getDebugStream();
		if (logStream != null) {
			logStream.println(strings[0]);
		}
	}

	static {
		strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4c;
		}
		return chars;
	}

	// Decodes an obfuscated string constant.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 56;
					break;
				default:
					mask = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
