/*
 * Static helpers for moving bytes, characters, lines and properties between streams, readers,
 * writers, files and URLs, plus null-tolerant closing of many resource types. The copy overloads
 * funnel into two buffered loops, one over bytes and one over chars, and the read, write and load
 * helpers build on those loops. Methods named AndClose, and several of the file helpers, close the
 * stream passed in even when the work fails. Failures while closing are logged as warnings, not
 * thrown. The logger name, these warning texts and one exception text come from the shared
 * messages table, which the static initializer fills when the class loads.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("ALL")
public class IoUtils {

	/**
	 * Sentinel that InputStream.read and Reader.read return at end of input, used for every loop
	 * test in this class.
	 */
	public static final int END_OF_STREAM = -1;

	/**
	 * Loops until count bytes are consumed or the stream ends, and returns the same stream so
	 * calls can be chained. For example, with count 10, a skip of 4 leaves 6, a skip of 0 forces a
	 * single read and leaves 5, and so on. Ending early at end of stream is not reported.
	 */
	public static InputStream skipFully(InputStream in, long count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped > 0) {
				count -= skipped;
			} else if (skipped == 0) {
				// skip made no progress: fall back to reading one byte, stop at end of stream
				if (in.read() == END_OF_STREAM) {
					break;
				}
				count -= 1;
			} else {
				// A negative skip result cannot be accounted for, so it aborts with an
				// IOException.
				throw new IOException(messages[10]);
			}
		}
		return in;
	}

	/**
	 * Every closeQuietly overload ignores null, catches any Throwable from closing and logs it
	 * through logWarning, so cleanup code in finally blocks never throws.
	 */
	public static void closeQuietly(AutoCloseable source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[3], e);
			}
		}
	}

	public static void closeQuietly(InputStream source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[4], e);
			}
		}
	}

	public static void closeQuietly(OutputStream source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[6], e);
			}
		}
	}

	/**
	 * The source is closed first. Because each close is quiet, the destination is still closed
	 * when closing the source fails.
	 */
	public static void closeQuietly(InputStream source, OutputStream destination) {
		closeQuietly(source);
		closeQuietly(destination);
	}

	public static void closeQuietly(Reader source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[7], e);
			}
		}
	}

	public static void closeQuietly(Writer source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[1], e);
			}
		}
	}

	public static void closeQuietly(Socket source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[11], e);
			}
		}
	}

	public static void closeQuietly(ServerSocket source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[11], e);
			}
		}
	}

	public static void closeQuietly(DatagramSocket source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[0], e);
			}
		}
	}

	/**
	 * A connection has no close, so disconnect is used as the release step.
	 */
	public static void closeQuietly(HttpURLConnection source) {
		if (source != null) {
			try {
				source.disconnect();
			} catch (Throwable e) {
				logWarning(messages[2], e);
			}
		}
	}

	public static void closeQuietly(Closeable source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[8], e);
			}
		}
	}

	public static void closeQuietly(RandomAccessFile source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[5], e);
			}
		}
	}

	public static void closeQuietly(Channel source) {
		if (source != null) {
			try {
				source.close();
			} catch (Throwable e) {
				logWarning(messages[12], e);
			}
		}
	}

	/**
	 * Copies until end of stream, writing only the bytes each read returned, and returns the total
	 * byte count. A bufferSize of zero or less fails when the array is made or read. Neither
	 * stream is flushed or closed here.
	 */
	public static long copy(InputStream source, OutputStream destination, int bufferSize) throws IOException {
		long count = 0;
		byte[] buffer = new byte[bufferSize];
		int read;

		// The loop ends only on END_OF_STREAM. A read that returns 0 just writes nothing and reads
		// again.
		while ((read = source.read(buffer)) != END_OF_STREAM) {
			destination.write(buffer, 0, read);
			count += read;
		}

		return count;
	}

	/**
	 * The 1024 byte buffer used here is also the default in every other shorthand copy in this
	 * class.
	 */
	public static long copy(InputStream source, OutputStream destination) throws IOException {
		return copy(source, destination, 1024);
	}

	/**
	 * Opens and closes the destination file, but the source stream is left open for the caller.
	 */
	public static long copy(InputStream source, File destination, int bufferSize) throws IOException {
		try (
			OutputStream output = Files.newOutputStream(destination.toPath())
		) {
			return copy(source, output, bufferSize);
		}
	}

	public static long copy(InputStream source, File destination) throws IOException {
		return copy(source, destination, 1024);
	}

	public static long copy(File source, OutputStream destination, int bufferSize) throws IOException {
		try (
			InputStream input = Files.newInputStream(source.toPath())
		) {
			return copy(input, destination, bufferSize);
		}
	}

	public static long copy(File source, OutputStream destination) throws IOException {
		return copy(source, destination, 1024);
	}

	/**
	 * Character twin of the byte copy. The result counts chars, not bytes.
	 */
	public static long copy(Reader source, Writer destination, int bufferSize) throws IOException {
		long count = 0;
		char[] buffer = new char[bufferSize];
		int read;

		while ((read = source.read(buffer)) != END_OF_STREAM) {
			destination.write(buffer, 0, read);
			count += read;
		}

		return count;
	}

	/**
	 * Each line is written with the platform line separator, so mixed or missing line endings in
	 * the source become uniform, and a final line is always terminated. The destination is flushed
	 * but left open.
	 */
	public static void copyLines(BufferedReader source, BufferedWriter destination) throws IOException {
		String line;
		while ((line = source.readLine()) != null) {
			destination.write(line);
			destination.newLine();
		}
		destination.flush();
	}

	public static long copy(File source, File destination) throws IOException {
		try (
			InputStream input = Files.newInputStream(source.toPath());
			OutputStream output = Files.newOutputStream(destination.toPath())
		) {
			return copy(input, output);
		}
	}

	/**
	 * Both variables start as null so the finally block can close whichever channels were actually
	 * opened. A failure while opening the output still closes the input. Each close resolves to
	 * the Channel overload of closeQuietly, the most specific one that matches.
	 */
	public static File copyFileChannel(File source, File destination) throws IOException {
		FileChannel input = null;
		WritableByteChannel output = null;
		try {
			input = new FileInputStream(source).getChannel();
			output = Channels.newChannel(Files.newOutputStream(destination.toPath()));
			// Transfers from position 0 for the file size measured at this moment, returning the
			// destination for chaining.
			input.transferTo(0, input.size(), output);
			return destination;
		} finally {
			closeQuietly(input);
			closeQuietly(output);
		}
	}

	public static long copyUrlToFile(URL source, File destination) throws IOException {
		try (
			InputStream input = source.openStream();
			OutputStream output = Files.newOutputStream(destination.toPath())
		) {
			return copy(input, output);
		}
	}

	/**
	 * Writes through the connection's output stream, which only works for URL schemes whose
	 * connections accept output.
	 */
	public static long copyFileToUrl(File source, URL destination) throws IOException {
		try (
			InputStream input = Files.newInputStream(source.toPath());
			OutputStream output = destination.openConnection().getOutputStream()
		) {
			return copy(input, output);
		}
	}

	/**
	 * Unlike a bare read, end of stream becomes an EOFException, so the result is always in the
	 * range 0 to 255.
	 */
	public static int readUnsignedByte(InputStream in) throws IOException {
		int b = in.read();
		if (b == END_OF_STREAM) {
			throw new EOFException();
		}
		return b & 0xFF;
	}

	public static byte[] readFully(byte[] buf, InputStream in)
		throws IOException {
		return readFully(buf, 0, buf.length, in);
	}

	/**
	 * Keeps reading until exactly len bytes are stored at buf[off..off+len). Hitting end of stream
	 * first throws EOFException, leaving the bytes read so far in place. Returns buf itself.
	 */
	public static byte[] readFully(byte[] buf, int off, int len, InputStream in)
		throws IOException {
		while (len > 0) {
			final int read = in.read(buf, off, len);
			if (read == END_OF_STREAM) {
				throw new EOFException();
			}
			off += read;
			len -= read;
		}
		return buf;
	}

	/**
	 * Reads one byte per call until end of stream, so large or unbuffered inputs pay a call per
	 * byte. The source is not closed.
	 */
	public static byte[] toByteArray(InputStream source) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;

		while ((b = source.read()) != -1) {
			baos.write(b);
		}
		return baos.toByteArray();
	}

	public static String readString(InputStream source, Charset charset) throws IOException {
		return new String(toByteArray(source), charset);
	}

	public static String readString(Reader source) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;

		while ((c = source.read()) != -1) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Returns the bytes read up to and, if asked, including the delimiter, with no length limit.
	 * Returns null when the stream was already at its end.
	 */
	public static byte[] readUntilDelimiter(InputStream source, byte[] delimiter, boolean includeDelimiter) throws IOException {
		GrowableByteBuffer buffer = new GrowableByteBuffer(64);
		int result = readUntilDelimiter(source, buffer, delimiter, includeDelimiter, Integer.MAX_VALUE);
		return result != -1 ? buffer.toByteArray() : null;
	}

	/**
	 * Appends bytes to buffer until the delimiter is matched, the stream ends, or at least
	 * maxLength bytes have been taken. Returns the byte count, or -1 when no byte was available.
	 * Example with delimiter CR LF on input "ab\r\ncd": a and b fail the first match, CR and LF
	 * match fully, so the buffer holds "ab\r\n" and 4 is counted. Without the delimiter that trims
	 * to "ab" and returns 2, leaving "cd" unread.
	 */
	public static int readUntilDelimiter(InputStream source, GrowableByteBuffer buffer, byte[] delimiter, boolean includeDelimiter, int maxLength) throws IOException {
		boolean dataRead = false;
		int totalBytesRead = 0;
		int b;
		while ((b = source.read()) != END_OF_STREAM) {
			dataRead = true;
			totalBytesRead++;
			buffer.append((byte) b);
			boolean foundDelimiter = false;
			int i = 0;
			// match the following bytes against the delimiter, storing each one read
			while (b != END_OF_STREAM && b == (delimiter[i] & 0xFF)) {
				i++;
				if (i == delimiter.length) {
					foundDelimiter = true;
					break;
				}
				b = source.read();
				if (b != END_OF_STREAM) {
					totalBytesRead++;
					buffer.append((byte) b);
				}
			}
			// maxLength is checked only here, after a whole match attempt, so bytes matched inside
			// one attempt can go slightly past it.
			if (b == END_OF_STREAM || foundDelimiter || totalBytesRead >= maxLength) {
				break;
			}
		}

		// endsWith makes sure only a real trailing delimiter is cut, not one that was never found
		// because the stream ended or the limit was hit. The check covers the whole buffer,
		// including anything the caller put there before.
		if (!includeDelimiter && dataRead && buffer.endsWith(delimiter)) {
			buffer.setPosition(buffer.getPosition() - delimiter.length);
			totalBytesRead -= delimiter.length;
		}
		return dataRead ? totalBytesRead : -1;
	}

	public static int readUntilDelimiter(Reader source, StringBuffer buffer, String delimiter, boolean includeDelimiter) throws IOException {
		return readUntilDelimiter(source, buffer, delimiter, includeDelimiter, Integer.MAX_VALUE);
	}

	/**
	 * Same scan as the byte version, over chars from a Reader into a StringBuffer. The count is in
	 * chars despite the variable's name.
	 */
	public static int readUntilDelimiter(Reader source, StringBuffer buffer, String delimiter, boolean includeDelimiter, int maxLength) throws IOException {
		boolean dataRead = false;
		int totalBytesRead = 0;
		int b;
		while ((b = source.read()) != END_OF_STREAM) {
			dataRead = true;
			totalBytesRead++;
			buffer.append((char) b);
			boolean foundDelimiter = false;
			int i = 0;
			// match the following characters against the delimiter, storing each one read
			while (b != END_OF_STREAM && b == delimiter.charAt(i)) {
				i++;
				if (i == delimiter.length()) {
					foundDelimiter = true;
					break;
				}
				b = source.read();
				if (b != END_OF_STREAM) {
					totalBytesRead++;
					buffer.append((char) b);
				}
			}
			if (b == END_OF_STREAM || foundDelimiter || totalBytesRead >= maxLength) {
				break;
			}
		}

		if (!includeDelimiter && dataRead) {
			// lastIndexOf plus the position test together ask whether the buffer ends with the
			// delimiter, so only a trailing delimiter is deleted.
			int index = buffer.toString().lastIndexOf(delimiter);
			if (index != -1 && index == buffer.length() - delimiter.length()) {
				buffer.delete(buffer.length() - delimiter.length(), buffer.length());
				totalBytesRead -= delimiter.length();
			}
		}
		return dataRead ? totalBytesRead : -1;
	}

	/**
	 * Reading through a UTF-8 reader replaces the ISO-8859-1 decoding that
	 * Properties.load(InputStream) would use. Missing keys fall back to defaults. The source is
	 * not closed.
	 */
	public static Properties loadProperties(InputStream source, Properties defaults) throws IOException {
		Properties properties = new Properties(defaults);
		properties.load(new InputStreamReader(source, StandardCharsets.UTF_8));
		return properties;
	}

	public static void storeProperties(Properties properties, String comments, OutputStream destination) throws IOException {
		// The writer is flushed and not closed, so encoded text reaches destination while the
		// stream stays open for the caller.
		OutputStreamWriter writer = new OutputStreamWriter(destination, StandardCharsets.UTF_8);
		properties.store(writer, comments);
		writer.flush();
	}

	/**
	 * The source is closed whether or not the copy succeeds.
	 */
	public static byte[] readBytesAndClose(InputStream source) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copy(source, baos);
			return baos.toByteArray();
		} finally {
			closeQuietly(source);
		}
	}

	public static String readStringAndClose(Reader source) throws IOException {
		try {
			StringWriter writer = new StringWriter();
			copy(source, writer, 1024);
			return writer.toString();
		} finally {
			closeQuietly(source);
		}
	}

	public static byte[] readBytes(File source) throws IOException {
		return readBytesAndClose(Files.newInputStream(source.toPath()));
	}

	/**
	 * The reader is closed by readStringAndClose, and the try-with-resources then closes the
	 * underlying stream again.
	 */
	public static String readString(File source, Charset charset) throws IOException {
		try (
			InputStream in = Files.newInputStream(source.toPath())
		) {
			return readStringAndClose(new InputStreamReader(in, charset));
		}
	}

	public static Properties loadPropertiesAndClose(InputStream source, Properties defaults) throws IOException {
		try {
			return loadProperties(source, defaults);
		} finally {
			closeQuietly(source);
		}
	}

	public static Properties loadProperties(File source, Properties defaults) throws IOException {
		return loadPropertiesAndClose(Files.newInputStream(source.toPath()), defaults);
	}

	/**
	 * The name is resolved by Class.getResourceAsStream, so it is relative to the class's package
	 * unless it starts with a slash.
	 */
	public static Properties loadProperties(Class cls, String name, Properties defaults) throws IOException {
		return loadPropertiesAndClose(cls.getResourceAsStream(name), defaults);
	}

	/**
	 * Writes, flushes and always closes destination, even when writing fails.
	 */
	public static void writeBytes(byte[] data, OutputStream destination) throws IOException {
		try {
			destination.write(data);
			destination.flush();
		} finally {
			closeQuietly(destination);
		}
	}

	/**
	 * The close in finally also flushes the writer, which is what pushes buffered text to its
	 * target.
	 */
	public static void writeString(String data, Writer destination) throws IOException {
		try {
			destination.write(data);
		} finally {
			closeQuietly(destination);
		}
	}

	/**
	 * Flushing before the quiet close matters: a failed flush throws to the caller, but a failed
	 * close would only be logged.
	 */
	public static void copyAndClose(InputStream source, OutputStream destination) throws IOException {
		try {
			copy(source, destination, 1024);
			destination.flush();
		} finally {
			closeQuietly(source, destination);
		}
	}

	public static File writeBytes(byte[] data, File destination) throws IOException {
		writeBytes(data, Files.newOutputStream(destination.toPath()));
		return destination;
	}

	/**
	 * Closes both the new file and the caller's source stream, even on failure.
	 */
	public static File copyToFile(InputStream source, File destination) throws IOException {
		try (
			OutputStream output = Files.newOutputStream(destination.toPath())
		) {
			copy(source, output, 1024);
			return destination;
		} finally {
			closeQuietly(source);
		}
	}

	/**
	 * The caller's destination is always closed, even after a failed copy.
	 */
	public static void copyFileToStream(File source, OutputStream destination) throws IOException {
		try (
			InputStream input = Files.newInputStream(source.toPath())
		) {
			copy(input, destination, 1024);
			destination.flush();
		} finally {
			closeQuietly(destination);
		}
	}

	/**
	 * The inner writeString closes the writer, which closes out too, so the try-with close is a
	 * second close.
	 */
	public static void writeString(String data, File destination, Charset charset) throws IOException {
		try (
			OutputStream out = Files.newOutputStream(destination.toPath())
		) {
			writeString(data, new OutputStreamWriter(out, charset));
		}
	}

	/**
	 * storeProperties already flushes its writer. The extra flush and the quiet close finish the
	 * caller's stream.
	 */
	public static void storePropertiesAndClose(Properties properties, String comments, OutputStream destination) throws IOException {
		try {
			storeProperties(properties, comments, destination);
			destination.flush();
		} finally {
			closeQuietly(destination);
		}
	}

	public static void storeProperties(Properties properties, String comments, File destination) throws IOException {
		storePropertiesAndClose(properties, comments, Files.newOutputStream(destination.toPath()));
	}

	/**
	 * Delegates to ThrowableUtils.toIOException.
	 */
	public static IOException toIOException(Throwable throwable) {
		return ThrowableUtils.toIOException(throwable);
	}

	/**
	 * Logs at WARNING with the cause attached, to the logger whose name is entry 9 of the messages
	 * table.
	 */
	private static void logWarning(String message, Throwable cause) {
		Logger.getLogger(messages[9])
			.log(Level.WARNING, message, cause);
	}

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private IoUtils() {
	}

	/**
	 * Thirteen entries, read by index in the closing, logging and skip methods.
	 */
	private static final String[] messages = new String[13];
	
	private static String[] stringTable;
	
	// decodes the message table
	static {
		// Every entry starts as an empty string, so a lookup never returns null even if the loop
		// below fills fewer entries.
		java.util.Arrays.fill(messages, "");
		int currentPtr = 0;
		setStringTable(new String[4]);
		String encoded = "";
		int encodedLength = "".length();
		int currentSize = 21;
		int currentPos = -1;
		outer:
		while (true) {
			int key = 2;
			currentPos++;
			String section = encoded.substring(currentPos, Math.min(currentPos + currentSize, encoded.length()));
			int group = -1;
			while (true) {
				char[] buffer = section.toCharArray();
				for (int bufferIndex = 0; bufferIndex < buffer.length; bufferIndex++) {
					char currentChar = buffer[bufferIndex];
					// Each char is XORed with the current key combined with a constant picked by
					// its index modulo 7. The key is 2 for the first section read in each pass and
					// 13 for the ones after it.
					char decodedChar = (char) (currentChar ^ (key ^ (bufferIndex % 7 != 0
							? (bufferIndex % 7 != 1 ? (bufferIndex % 7 != 2 ? (bufferIndex % 7 != 3
									? (bufferIndex % 7 != 4 ? (bufferIndex % 7 != 5 ? 47 : 24) : 12) : 31) : 88) : 38)
							: 45)));
					buffer[bufferIndex] = decodedChar;
				}
				String decoded = new String(buffer).intern();
				switch (group) {
				case 0:
					messages[currentPtr++] = decoded;
					if ((currentPos += currentSize) < encodedLength) {
						// The char after each section gives the length of the next one.
						currentSize = encoded.charAt(currentPos);
						break;
					}
					break outer;
				default:
					messages[currentPtr++] = decoded;
					if ((currentPos += currentSize) < encodedLength) {
						currentSize = encoded.charAt(currentPos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					currentSize = 21;
					currentPos = -1;
					break;
				}
				key = 13;
				currentPos++;
				section = encoded.substring(currentPos, Math.min(currentPos + currentSize, encoded.length()));
				group = 0;
			}
		}
	}
	
	
	/**
	 * Replaces the shared table reference. The static initializer calls this with a new four-entry
	 * array.
	 */
	public static void setStringTable(String[] table) {
		stringTable = table;
	}
	
	/**
	 * Returns the shared array itself, so changes made by a caller are seen by everyone.
	 */
	public static String[] getStringTable() {
		return stringTable;
	}
}
