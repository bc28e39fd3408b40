/*
 * Static helpers that move bytes and characters between streams, files, URLs and in-memory
 * buffers, and that close resources without throwing. Every byte copy runs through one read/write
 * loop in copy, and every character copy through copyChars; the file, URL and "Quietly" wrappers
 * open a resource, call that loop and close the resource in a finally block. The closeQuietly
 * overloads log a close failure as a warning instead of rethrowing it, so they cannot hide the
 * exception that is already leaving the try block. Log messages, the logger name and the
 * properties charset are read from a string table that the static initializer builds when the
 * class loads.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.net.URLConnection;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamUtils {

    /**
     * Sentinel that read() returns at end of stream; every read loop below compares against it.
     */
    public static final int EOF = -1;

    /**
     * Builds nothing itself; the IOException returned is whatever ThrowableUtil produces.
     */
    public static IOException toIOException(final Throwable t) {
        return ThrowableUtil.toIOException(t);
    }

    /**
     * A null argument is ignored, and any Throwable from close, including Errors, is caught and
     * logged at WARNING, so this can run in a finally block without replacing the primary
     * exception.
     */
    public static void closeQuietly(final InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[0], t);
        }
    }

    public static void closeQuietly(final OutputStream outputStream) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[0], t);
        }
    }

    /**
     * The input is closed first, then the output; each close swallows its own failure, so a failed
     * input close still lets the output close.
     */
    public static void closeQuietly(final InputStream inputStream, final OutputStream outputStream) {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
    }

    public static void closeQuietly(final Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[9], t);
        }
    }

    public static void closeQuietly(final Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[6], t);
        }
    }

    public static void closeQuietly(final Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[2], t);
        }
    }

    public static void closeQuietly(final ServerSocket serverSocket) {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[2], t);
        }
    }

    public static void closeQuietly(final DatagramSocket datagramSocket) {
        try {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[2], t);
        }
    }

    /**
     * This calls disconnect rather than close and releases the connection's underlying socket, not
     * just one of its streams.
     */
    public static void disconnectQuietly(final HttpURLConnection httpURLConnection) {
        try {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        } catch (final Throwable t) {
            logWarning(strings[3], t);
        }
    }

    /**
     * Fallback for any other Closeable; Java overload resolution picks the more specific overloads
     * above when the static argument type matches one of them.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[7], t);
        }
    }

    public static void closeQuietly(final RandomAccessFile file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[1], t);
        }
    }

    public static void closeQuietly(final Channel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (final Throwable t) {
            logWarning(strings[8], t);
        }
    }

    /**
     * The logger is looked up by the name strings[5] on every call; java.util.logging returns the
     * same registered logger for the same name.
     */
    private static void logWarning(final String message, final Throwable t) {
        Logger.getLogger(strings[5]).log(Level.WARNING, message, t);
    }

    /**
     * Reads until EOF, writes exactly n bytes per read and sums them; reads may return fewer bytes
     * than the buffer holds, e.g. 2500 bytes with 1024 gives 1024+1024+452 = 2500 returned. A
     * negative bufferSize throws NegativeArraySizeException. Neither stream is flushed or closed
     * here.
     */
    public static long copy(final InputStream inputStream, final OutputStream outputStream, final int bufferSize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        int n;
        long count = 0;
        while (EOF != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Uses a 1024-byte buffer.
     */
    public static long copy(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        return copy(inputStream, outputStream, 1024);
    }

    /**
     * Only the FileOutputStream opened here is closed; the caller's input stays open. If the
     * constructor throws, outputStream is still null and closeQuietly skips it.
     */
    public static long copyToFile(final InputStream inputStream, final File file, final int bufferSize) throws IOException {
        OutputStream outputStream = null;
        try {
            return copy(inputStream, outputStream = new FileOutputStream(file), bufferSize);
        } finally {
            closeQuietly(outputStream);
        }
    }

    public static long copyToFile(final InputStream inputStream, final File file) throws IOException {
        return copyToFile(inputStream, file, 1024);
    }

    /**
     * Mirror of copyToFile: the file stream opened here is closed and the caller's output stays
     * open and unflushed.
     */
    public static long copyToStream(final File file, final OutputStream outputStream, final int bufferSize) throws IOException {
        InputStream inputStream = null;
        try {
            return copy(inputStream = new FileInputStream(file), outputStream, bufferSize);
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static long copyToStream(final File file, final OutputStream outputStream) throws IOException {
        return copyToStream(file, outputStream, 1024);
    }
    /**
     * Same loop as copy but over chars, so the returned count is in characters, not bytes.
     */
    public static long copyChars(final Reader reader, final Writer writer, final int bufferSize) throws IOException {
        final char[] buffer = new char[bufferSize];
        int n;
        long count = 0;
        while (EOF != (n = reader.read(buffer))) {
            writer.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * readLine strips \n, \r or \r\n, and newLine writes the platform separator, so terminators
     * are normalised; a final line without a terminator still gets one. The writer is flushed but
     * neither side is closed.
     */
    public static void copyLines(final BufferedReader reader, final BufferedWriter writer) throws IOException {
        String line;
        for (; ; ) {
            line = reader.readLine();
            if (line == null) {
                break;
            }
            writer.write(line);
            writer.newLine();
        }
        writer.flush();
    }

    /**
     * Each stream is assigned before the next is opened, so if opening target fails the
     * already-open source is still closed in finally.
     */
    public static long copyFile(File source, File target) throws IOException {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            return copy(input, output);
        } finally {
            closeQuietly(input, output);
        }
    }

    /**
     * Returns the target file rather than a byte count. The whole source range, from 0 to
     * input.size(), is handed to transferTo in a single call; both channels are closed separately
     * through the Channel overload.
     */
    public static File copyFileChannel(File source, File target) throws IOException {
        FileChannel input = null;
        WritableByteChannel output = null;
        try {
            input = new FileInputStream(source).getChannel();
            output = Channels.newChannel(new FileOutputStream(target));
            input.transferTo(0, input.size(), output);
            return target;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * openStream connects and returns the response body; both the remote input and the file are
     * closed in finally.
     */
    public static long copyUrlToFile(URL source, File target) throws IOException {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = source.openStream();
            output = new FileOutputStream(target);
            return copy(input, output);
        } finally {
            closeQuietly(input, output);
        }
    }

    /**
     * Only the two streams are closed; the URLConnection is never disconnected here. The returned
     * count is the number of bytes written to the connection's output stream.
     */
    public static long copyFileToUrl(File source, URL target) throws IOException {
        FileInputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            URLConnection connection = target.openConnection();
            output = connection.getOutputStream();
            return copy(input, output);
        } finally {
            closeQuietly(input, output);
        }
    }

    /**
     * Returns a value in 0..255 and throws EOFException instead of returning -1, so callers never
     * see the sentinel.
     */
    public static int readUnsignedByte(final InputStream in) throws IOException {
        final int ch = in.read();
        if (ch == EOF) {
            throw new EOFException();
        } else {
            return ch & 0xff;
        }
    }

    /**
     * Fills the whole array, from offset 0 to b.length.
     */
    public static byte[] readFully(final byte[] b, final InputStream in) throws IOException {
        return readFully(b, 0, b.length, in);
    }

    /**
     * Loops because a single read may return fewer bytes than asked; e.g. len 10 with reads of 4
     * then 6 moves off 0→4→10. If the stream ends early, EOFException is thrown and the bytes
     * already read stay in b. Returns the same array it was given.
     */
    public static byte[] readFully(final byte[] b, int off, int len, final InputStream in) throws IOException {
        int n;
        while (len > 0) {
            n = in.read(b, off, len);
            if (n == EOF) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
        return b;
    }

    /**
     * Reads one byte at a time until EOF; an empty stream yields a zero-length array, and the
     * stream is left open.
     */
    public static byte[] readAllBytes(final InputStream inputStream) throws IOException {
        int readByte;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (EOF != (readByte = inputStream.read())) {
            outputStream.write(readByte);
        }
        return outputStream.toByteArray();
    }


    /**
     * Decodes only after every byte is read, so a multi-byte character can never be split between
     * reads; an unknown charset name throws UnsupportedEncodingException.
     */
    public static String readString(InputStream inputStream, String charsetName) throws IOException {
        byte[] bytes = readAllBytes(inputStream);
        return new String(bytes, charsetName);
    }

    /**
     * Reads one char at a time until EOF and leaves the reader open.
     */
    public static String readText(final Reader reader) throws IOException {
        int readChar;
        final StringBuilder buffer = new StringBuilder();
        while (EOF != (readChar = reader.read())) {
            buffer.append((char) readChar);
        }
        return buffer.toString();
    }

    /**
     * Returns null only when the stream is already at EOF before any byte is read; otherwise it
     * returns the scanned bytes, with or without the trailing delimiter depending on checkEOF. No
     * limit applies.
     */
    public static byte[] readUntilDelimiter(final InputStream stream, final byte[] delimiter, final boolean checkEOF) throws IOException {
        final ByteArrayBuffer buffer = new ByteArrayBuffer(64);
        final int result = scanUntilDelimiter(stream, buffer, delimiter, checkEOF, Integer.MAX_VALUE);
        return (result != EOF) ? buffer.toByteArray() : null;
    }

    /**
     * Each byte read is appended to output; then the inner loop tries to match the delimiter
     * starting at that byte, reading and appending one more byte per matched position. Example
     * with delimiter \r\n and input "ab\r\ncd": a and b fail at delimiter[0], \r matches, \n
     * completes the match, count is 4 and "cd" stays unread. The limit is checked only after each
     * inner loop, so count can pass it by up to the delimiter length. Returns bytes consumed, or
     * EOF if none were read.
     */
    public static int scanUntilDelimiter(final InputStream stream, final ByteArrayBuffer output, final byte[] delimiter, final boolean checkEOF, final int limit) throws IOException {
        byte b;
        int read;
        int i;
        int count = 0;
        boolean found = false;
        boolean matched = false;
        loop_read_input:
        while (EOF != (read = stream.read())) {
            found = true;
            b = (byte) read;
            ++count;
            // write to the buffer
            output.append(b);
            // check for ending
            i = 0;
            read_delimiter:
            while ((read != EOF) && ((read & 0xFF) == (delimiter[i++] & 0xFF))) {
                if (i == delimiter.length) {
                    matched = true;
                    break read_delimiter;
                }
                read = stream.read();
                b = (byte) read;
                ++count;
                // write to the buffer
                output.append(b);
            }
            if (read == EOF || matched || count >= limit) {
                break loop_read_input;
            }
        }
        // When checkEOF is false and output ends with the delimiter, the delimiter is cut off and
        // count reduced; in the example above output becomes "ab" and 2 is returned. This also
        // applies when the scan stopped at EOF or the limit rather than on a match.
        if (!checkEOF && found) {
            if (output.endsWith(delimiter)) {
                output.setLength(output.length() - delimiter.length);
                count -= delimiter.length;
            }
        }
        return found ? count : EOF;
    }

    /**
     * Character version with no limit.
     */
    public static int scanUntilDelimiter(final Reader stream, final StringBuffer output, final String delimiter, final boolean checkEOF) throws IOException {
        return scanUntilDelimiter(stream, output, delimiter, checkEOF, Integer.MAX_VALUE);
    }

    /**
     * Same algorithm as the byte version, over chars and a caller-supplied StringBuffer; output is
     * appended to, not cleared, so any earlier contents count toward the trailing-delimiter check.
     */
    public static int scanUntilDelimiter(final Reader stream, final StringBuffer output, final String delimiter, final boolean checkEOF, final int limit) throws IOException {
        char b;
        int read;
        int i;
        int count = 0;
        boolean found = false;
        boolean matched = false;
        loop_read_input:
        while (EOF != (read = stream.read())) {
            found = true;
            b = (char) read;
            ++count;
            // write to the buffer
            output.append(b);
            // check for ending
            i = 0;
            read_delimiter:
            while ((read != EOF) && (read == delimiter.charAt(i++))) {
                if (i == delimiter.length()) {
                    matched = true;
                    break read_delimiter;
                }
                read = stream.read();
                b = (char) read;
                ++count;
                // write to the buffer
                output.append(b);
            }
            if (read == EOF || matched || count >= limit) {
                break loop_read_input;
            }
        }
        if (!checkEOF && found) {
            // The delimiter is stripped when its last occurrence starts exactly delimiter.length()
            // chars before the end.
            if (output.toString().lastIndexOf(delimiter) == output.length() - delimiter.length()) {
                output.delete(output.length() - delimiter.length(), output.length());
                count -= delimiter.length();
            }
        }
        return found ? count : EOF;
    }

    /**
     * The stream is decoded with the charset named by strings[4]; defaults are kept as the
     * fallback table that getProperty consults for missing keys. The stream is not closed.
     */
    public static Properties loadProperties(final InputStream stream, final Properties defaults) throws IOException {
        final Properties properties = new Properties(defaults);
        properties.load(new InputStreamReader(stream, strings[4]));
        return properties;
    }

    /**
     * The flush is needed because OutputStreamWriter holds encoded bytes; the writer is not
     * closed, so the caller's stream stays open.
     */
    public static void storeProperties(final Properties properties, final String commentary, final OutputStream stream) throws IOException {
        final OutputStreamWriter out = new OutputStreamWriter(stream, strings[4]);
        properties.store(out, commentary);
        out.flush();
    }

    /**
     * Only the close is quiet: read failures still propagate. The stream is always closed, even on
     * failure.
     */
    public static byte[] readBytesQuietly(final InputStream inputStream) throws IOException {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            copy(inputStream, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Reads through a 1024-char buffer and always closes the reader.
     */
    public static String readTextQuietly(final Reader reader) throws IOException {
        try {
            final StringWriter stringWriter = new StringWriter();
            copyChars(reader, stringWriter, 1024);
            return stringWriter.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * The FileInputStream opened here is handed to readBytesQuietly, which closes it.
     */
    public static byte[] readBytes(final File file) throws IOException {
        return readBytesQuietly(new FileInputStream(file));
    }

    /**
     * Closing the reader closes inputStream as well; the outer close still matters when the
     * InputStreamReader constructor rejects the charset name and the reader never exists.
     */
    public static String readText(final File file, final String charsetName) throws IOException {
        final FileInputStream inputStream = new FileInputStream(file);
        try {
            return readTextQuietly(new InputStreamReader(inputStream, charsetName));
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Loads through loadProperties and then closes the stream whether or not loading succeeded.
     */
    public static Properties loadPropertiesQuietly(final InputStream stream, final Properties defaults) throws IOException {
        try {
            return loadProperties(stream, defaults);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * The file stream opened here is owned and closed by loadPropertiesQuietly.
     */
    public static Properties loadProperties(final File file, final Properties defaults) throws IOException {
        return loadPropertiesQuietly(new FileInputStream(file), defaults);
    }

    /**
     * getResourceAsStream returns null for a missing resource, and the InputStreamReader
     * constructor throws NullPointerException for a null stream, so this fails rather than
     * returning empty properties.
     */
    public static Properties loadPropertiesResource(final Class base, final String resource, final Properties defaults) throws IOException {
        return loadPropertiesQuietly(base.getResourceAsStream(resource), defaults);
    }

    /**
     * Takes ownership of outputStream: it is closed after the write and flush, even if either
     * fails.
     */
    public static void writeBytes(final byte[] bytes, final OutputStream outputStream) throws IOException {
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * No explicit flush: the close in closeQuietly flushes standard writers before releasing them.
     */
    public static void writeText(final String text, final Writer writer) throws IOException {
        try {
            writer.write(text);
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Closes both streams, including the caller's, after copying and flushing.
     */
    public static void copyAndFlush(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        try {
            copy(inputStream, outputStream, 1024);
            outputStream.flush();
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * The file stream is closed inside writeBytes; the file is returned for chaining.
     */
    public static File writeBytes(final byte[] bytes, final File file) throws IOException {
        writeBytes(bytes, new FileOutputStream(file));
        return file;
    }

    /**
     * Unlike copyToFile, this closes the caller's input stream as well and does not flush.
     */
    public static File writeToFile(final InputStream inputStream, final File file) throws IOException {
        FileOutputStream outputStream = null;
        try {
            copy(inputStream, outputStream = new FileOutputStream(file), 1024);
            return file;
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    /**
     * Also closes the caller's output stream after flushing it.
     */
    public static void copyFileAndFlush(final File file, final OutputStream outputStream) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            copy(fileInputStream = new FileInputStream(file), outputStream, 1024);
            outputStream.flush();
        } finally {
            closeQuietly(fileInputStream, outputStream);
        }
    }

    /**
     * The OutputStreamWriter is closed, and so flushed, by writeText(String, Writer); the outer
     * close covers the case where the writer constructor rejects the encoding.
     */
    public static void writeText(final String text, final File file, final String encoding) throws IOException {
        final FileOutputStream outputStream = new FileOutputStream(file);
        try {
            writeText(text, new OutputStreamWriter(outputStream, encoding));
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * storeProperties already flushed its writer; this flush pushes through any buffering in the
     * stream itself before it is closed.
     */
    public static void storePropertiesQuietly(final Properties properties, final String commentary, final OutputStream stream) throws IOException {
        try {
            storeProperties(properties, commentary, stream);
            stream.flush();
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * The file stream opened here is owned and closed by storePropertiesQuietly.
     */
    public static void storeProperties(final Properties properties, final String commentary, final File file) throws IOException {
        storePropertiesQuietly(properties, commentary, new FileOutputStream(file));
    }

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private StreamUtils() {
        // no instances
    }

    /**
     * Ten strings indexed by the methods above: close-failure messages, the logger name at 5 and
     * the properties charset at 4. It is declared after the methods, but the static block assigns
     * it during class initialization, before any static method can run.
     */
    private static final String[] strings;
    static {
        // Every slot is pre-filled so that none stays null. Each pass copies the previous pass's
        // s, XORs every char with the key and stores the interned result in slot i.
        String[] _strings = new String[10];
        java.util.Arrays.fill(_strings, "");
        String s, t;
        char[] chars;
        // Key chars are chosen cyclically by k % 5; e.g. position 7 uses xor[2].
        char[] xor = new char[]{
            // 0       1        2       3        4
            'K', 'r', '1', '\u001b', 'B'
        };
        int l, i, j;
        for (i = 0, j = -1, t = ""; i < _strings.length; i++, j = i - 1, t = s) {
            // chars is taken again from the new String, so the XOR below changes that copy and
            // never s or t.
            chars = (s = new String(chars = t.toCharArray())).toCharArray();
            l = chars.length;
            for (int k = 0; k < l; k++) {
                chars[k] = (char) (chars[k] ^ xor[k % xor.length]);
            }
            // j is always i - 1, so the first pass (j = -1) takes default. Every branch stores the
            // same way; only case 8 leaves s set, so the next pass starts from that string instead
            // of an empty one.
            switch (j) {
                case 0: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 1: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 2: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 3: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 4: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 5: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 6: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 7: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
                case 8: {
                    _strings[i] = (s = new String(chars)).intern();
                    break;
                }
                default: {
                    _strings[i] = (s = new String(chars)).intern();
                    s = "";
                    break;
                }
            }
        }
        // The field is assigned only after all ten slots are built.
        strings = _strings;
    }

}
