/*
 * Counts the bytes of an upload as they are written and copies that count into an
 * UploadProgressToken made from the request context. start must run before any bytesRead call,
 * because it creates the token that bytesRead and done both use. done marks the upload complete
 * and then drops the token. All three methods are synchronized on the listener, so the running
 * count and the last reported fraction change together.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

public class FileUploadListener implements OutputStreamListener {
	
	public static final String HEADER_CONTENT_LENGTH = fromXorChars(toXorChars(""));
	
	private RequestContext context;
	private UploadProgressToken token;
	private long bytesRead;
	/**
	 * Fraction of the total last reported to the token; it starts at -1 so the first bytesRead
	 * call always reports.
	 */
	private double previousProgress;
	

	public FileUploadListener(RequestContext context) {
		Assert.notNull(context);
		this.context = context;
		this.bytesRead = 0;
		this.previousProgress = -1;
	}

	public synchronized void start() {
		// Long.parseLong throws NumberFormatException if the header is missing or is not a number.
		long bytesTotal = Long.parseLong(context.getRequest().getHeader(HEADER_CONTENT_LENGTH));
		token = UploadProgressToken.newInstance(context, bytesTotal);
	}

	public synchronized void bytesRead(int numBytes) {
		bytesRead += numBytes;

		// Only increment the UI's progress bar in 2% increments
		double currentProgress = (double) bytesRead / token.getBytesTotal();
		// Example with a total of 1000: after 100 bytes, 0.1 beats -1, so 120 is reported and 0.12
		// is kept. At 110 bytes nothing is reported. At 140 bytes, 160 is reported. The reported
		// count runs 2% of the total ahead of the real one, and Math.min caps it at the total.
		if (currentProgress > previousProgress) {
			double shiftedProgress = currentProgress + 0.02;
			long shiftedBytes = (long) (token.getBytesTotal() * shiftedProgress);
			long actualBytes = Math.min(token.getBytesTotal(), shiftedBytes);
			token.setBytesUploaded(actualBytes);
			previousProgress = shiftedProgress;
		}
	}

	public synchronized void error(String message) {
	}

	public synchronized void done() {
		// Sets the token to the full total whatever was last reported, then clears it, so any
		// later bytesRead fails until start runs again.
		token.setBytesUploaded(token.getBytesTotal());
		token = null;
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if ((chars.length == 1)) {
			chars[0] = (char) (chars[0] ^ 79);		}
		return chars;
	}

	
	private static String fromXorChars(char[] chars) {
		char[] dechars = chars;
		for (int i = 0, l = dechars.length; i < l; i++) {
				dechars[i] = (char)(dechars[i] ^ (i % 5 == 0 ? 25: i % 5 == 1 ? 75: i % 5 == 2 ? 52: i % 5 == 3 ? 33: 79));		}
		return new String(dechars).intern();
	}

}
