/*
 * Filters a Telnet byte stream read through a buffered copy of the source. A 255 byte starts a
 * command, and the byte after it is passed to the Telnet object's commandRead. A doubled 255
 * yields a literal 255, and a NUL that follows a CR is dropped. The array reads, readLine and
 * readBlock all build on read(), so they see filtered data, while mark, reset, skip and available
 * go straight to the buffer.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends InputStream {
	BufferedInputStream source = null;
	/**
	 * Holds the previous raw byte between tread calls; it starts at -1, so a leading NUL is kept.
	 */
	int lastByte = -1;
	Telnet telnet = null;

	public TelnetInputStream(Telnet telnet, InputStream source) {
		this.telnet = telnet;
		this.source = new BufferedInputStream(source);
	}

	public InputStream getStream() {
		return this.source;
	}

	public int read() throws IOException {
		int ch = this.tread();

		if (ch == 255) {
			// The second byte comes straight from the buffer, bypassing the CR/NUL check. For
			// example, 255 255 returns 255, while 255 251 passes 251 to commandRead and then
			// recurses for the next data byte.
			ch = this.source.read();

			if (ch == 255) {
				return 255;
			}

			this.telnet.commandRead(ch);
			ch = this.read();
		}

		return ch;
	}

	// Reads a raw byte, skipping a NUL that follows a carriage return.
	public int tread() throws IOException {
		int ch = this.source.read();

		// Only one NUL is skipped: for CR 0 'x' the read returns 'x', but for CR 0 0 the second 0
		// is returned.
		while (this.lastByte == 13) {
			if (ch == 0) {
				this.lastByte = ch;
				ch = this.source.read();

				continue;
			}

			break;
		}

		this.lastByte = ch;

		return ch;
	}

	public int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int i = off;

		while (i < off + len) {
			int a = read();

			if (a == -1) {
				// End of stream after some bytes returns the partial count; with none, it returns
				// -1.
				return (i == off) ? -1 : i - off;
			}

			b[i++] = (byte) a;
		}

		return len;
	}

	public boolean markSupported() {
		return this.source.markSupported();
	}

	public synchronized long skip(long m) throws IOException {
		return this.source.skip(m);
	}

	public synchronized void mark(int position) {
		this.source.mark(position);
	}

	public int available() throws IOException {
		return this.source.available();
	}

	public void flush() throws IOException {
		// Discards only what the buffer reports as available without blocking.
		while (this.available() > 0) {
			this.read();
		}
	}

	public synchronized void reset() throws IOException {
		this.source.reset();
	}

	// Reads until one of the given strings has been seen; CR and LF are left out of the result.
	public String readLine(String[] strings) throws IOException {
		StringBuffer buffer = new StringBuffer();

		int[] index = new int[strings.length];

		for (int i = 0; i < index.length; i++) {
			index[i] = 0;
		}

		do {
			for (int i = 0; i < index.length; i++) {
				if (index[i] == strings[i].length()) {
					return buffer.toString();
				}
			}

			int next = this.read();

			if (next == -1) {
				throw new IOException(errorText);
			}

			char read = (char) next;

			for (int i = 0; i < index.length; i++) {
				if (read == strings[i].charAt(index[i])) {
					index[i]++;
				} else {
					// Falls back to the longest prefix of strings[i] that ends the input so far.
					// For "aab" with index 2 and input 'a', the seen text "aaa" keeps k=2.
					String seen = strings[i].substring(0, index[i]) + read;
					int k = index[i];
					while (k > 0 && !strings[i].startsWith(seen.substring(seen.length() - k))) k--;
					index[i] = k;
				}
			}

			// CR and LF still advance matching, and the matched text itself stays in the result.
			if ((read != 10) && (read != 13)) {
				buffer.append(read);
			}
		}
		while (true);
	}

	private static String errorText;

	// Consumes input until one of the given strings has been seen or no more data is available.
	public String readBlock(String[] strings) throws IOException {
		StringBuffer buffer = new StringBuffer();

		int[] index = new int[strings.length];

		for (int i = 0; i < index.length; i++) {
			index[i] = 0;
		}

		do {
			for (int i = 0; i < index.length; i++) {
				if (index[i] == strings[i].length()) {
					return buffer.toString();
				}
			}

			// Returns early with a partial result when no more bytes are available without
			// blocking.
			if (this.available() < 1) {
				return buffer.toString();
			}

			int next = this.read();

			if (next == -1) {
				throw new IOException(errorText);
			}

			char read = (char) next;

			for (int i = 0; i < index.length; i++) {
				if (read == strings[i].charAt(index[i])) {
					index[i]++;
				} else {
					String seen = strings[i].substring(0, index[i]) + read;
					int k = index[i];
					while (k > 0 && !strings[i].startsWith(seen.substring(seen.length() - k))) k--;
					index[i] = k;
				}
			}
		}
		while (true);
	}

	static {
		char[] u = "".toCharArray();
		int i = u.length;

		// Each char is XORed with a key chosen by its position mod 5, then interned as errorText.
		for (int charAt = 0;(i = i) > charAt; charAt++) {
			int key;

			switch (charAt % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 64;
					break;
			}

			u[charAt] = (char) (u[charAt] ^ key);
		}

		errorText = new String(u).intern();
	}
}
