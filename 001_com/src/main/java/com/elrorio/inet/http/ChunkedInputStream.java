package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides stream access to chunk-encoded data.
 */

class ChunkedInputStream extends FilterInputStream {
private DataInputStream dataIn;

private int contentLength;

private final static String lineTerminator;

private byte[] singleByte = new byte[1];

private int chunkRemaining = 0;

private Vector footerNames = null;
private Vector footerValues = null;

private static String[] strings;

static {
	String[] decoded = new String[2];
	decoded[0] = decode("");
	decoded[1] = decode("");
	strings = decoded;
	lineTerminator = new String(strings[1]);
}

///////////////////////////////////////////////////////////////////////////////////////////////////
//// Constructor(s)
///////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Instantiate with given InputStream.
 */

public ChunkedInputStream(InputStream s) {
	super(new DataInputStream(s));

	dataIn = (DataInputStream)in;
	contentLength = 0;
}

///////////////////////////////////////////////////////////////////////////////////////////////////
//// Public Interface
///////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Read a single byte.
 */

public int read() throws IOException {
	int res = read(singleByte, 0, 1);;

	if (res == -1) {
		return -1;
	}

	return singleByte[0] & 0xff;
}

/**
 * Read into buffer starting at given offset.
 */

public int read(byte[] b, int off, int len) throws IOException {
	int toRead;
	int read;

	// check for end...
	if (chunkRemaining == 0) {
		// read the size of the next chunk
		readChunkSize();

		// check for last chunk
		if (chunkRemaining == 0) {
			return -1;
		}

		toRead = Math.min(chunkRemaining, len);
	}
	else {
	 toRead = Math.min(chunkRemaining, len);
	}

	read = dataIn.read(b, off, toRead);

	if (read != -1) {
		chunkRemaining -= read;
	} else {
		throw new EOFException(); // the stream ended inside a chunk
	}

	return read;
}

/**
 * Read chunk size prefix, skipping blank lines.
 */

private void readChunkSize() throws IOException {
	// read chunk-size
	String line = readLine();
	String sizeString;

	// skip blank lines
	while (line != null && line.length() == 0) {
		line = readLine();
	}

	if (line == null) {
		throw new EOFException();
	}

	sizeString = line.trim();

	try {
		chunkRemaining = Integer.parseInt(sizeString, 16);
	}
	catch (NumberFormatException e) {
		throw new IOException(strings[0]);
	}

	contentLength += chunkRemaining;

	// if last chunk, read footer.
	if (chunkRemaining == 0) {
		readFooters();
	}
}

/**
* Read trailing footers after last chunk.
*/

private void readFooters() throws IOException {
	String name;
	String value;
	String line;
	int ind;

	footerNames = new Vector();
	footerValues = new Vector();

	for (;;) {
		// read footer line
		line = readLine();

		// empty line or end of stream.. we're done here..
		if (line == null || line.length() == 0) {
			return;
		}

		ind = line.indexOf(':');

		if (ind == -1) {
			continue;
		}

		// scan name/value
		name = line.substring(0, ind).toLowerCase().trim();
		value = line.substring(ind + 1).trim();

		footerNames.addElement(name.toLowerCase());
		footerValues.addElement(value);
	}
}

/**
 * Obtain value of single named footer.
 */

public String getFooter(String name) {
	int ind;

	if (!isDone()) {
		return null;
	}

	ind = footerNames.indexOf(name.toLowerCase());

	if (ind == -1) {
		return null;
	}

	return (String)footerValues.elementAt(ind);
}

/**
 * Return Enumeration of footer names.
 */

public Enumeration getFooters() {
	if (!isDone()) {
		return null;
	}

	return footerNames.elements();
}

/**
 * Return length of stream, if known.
 */

public int getContentLength() {
	if (!isDone()) {
		return -1;
	}

	return contentLength;
}

public boolean isDone() {
	return (footerNames != null);
}

///////////////////////////////////////////////////////////////////////////////////////////////////
//// Private Interface
///////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Read a line of text up to the line terminator, without interpreting Unicode characters.
 * Returns null at the end of the stream when nothing was read.
 */

private String readLine() throws IOException {
	StringBuffer buf = new StringBuffer();
	int next, terminatorOffset = 0;

	while (terminatorOffset != lineTerminator.length()) {
		next = dataIn.read();

		if (next == -1) {
			if (buf.length() == 0) {
				return null;
			}
			break;
		}

		// buffer input character
		char c = (char)next;

		// track a partial match of the line terminator
		if (lineTerminator.charAt(terminatorOffset) == c) {
			terminatorOffset++;
		}
		else {
			if (terminatorOffset > 0) {
				buf.append(lineTerminator.substring(0, terminatorOffset));

				terminatorOffset = 0;
			}

			buf.append(c);
		}
	}

	return buf.toString();
}

/**
 * Decode an XOR-encoded string constant.
 */

private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	for (int i = 0; i < chars.length; i++) {
		int key;
		switch (i % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 121;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 97;
				break;
			default:
				key = 73;
				break;
		}
		chars[i] = (char)(chars[i] ^ key);
	}
	return new String(chars).intern();
}
}
