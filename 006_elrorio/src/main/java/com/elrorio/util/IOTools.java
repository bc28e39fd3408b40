package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Stream and file helpers of the MFT server and its clients.
 */
public final class IOTools {

    private static final int BUFFER_SIZE = 8192;

    private IOTools() {
    }

    /** Closes quietly; a null stream is ignored. */
    public static void close(InputStream stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
        }
    }

    public static void close(Reader reader) {
        try {
            if (reader != null)
                reader.close();
        } catch (IOException e) {
        }
    }

    /**
     * Covers any Closeable. For streams, readers and writers the typed overloads are chosen first.
     */
    public static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
        }
    }

    public static void close(Writer writer) {
        try {
            if (writer != null)
                writer.close();
        } catch (IOException e) {
        }
    }

    /** Reads one byte; throws EOFException at the end of the stream. */
    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1)
            throw new EOFException();
        return b;
    }

    /** Fills the array from the stream; throws EOFException when the stream ends first. */
    public static void read(byte[] data, InputStream in) throws IOException {
        for (int n = 0; n < data.length; ) {
            // read may return fewer bytes than asked, so it loops until the array is full. An
            // empty array reads nothing.
            int count = in.read(data, n, data.length - n);
            if (count == -1)
                throw new EOFException();
            n += count;
        }
    }

    /** Fills length bytes of the array from offset on; throws EOFException when the stream ends first. */
    public static void read(byte[] data, int offset, int length, InputStream in) throws IOException {
        for (int n = 0; n < length; ) {
            int count = in.read(data, offset + n, length - n);
            if (count == -1)
                throw new EOFException();
            n += count;
        }
    }

    /** Reads one line (without its CR LF / LF end); null when the stream ends before any byte. */
    public static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            // Each byte becomes one char as it is, so multi-byte text is not decoded.
            line.append((char) b);
        }
        // An empty line still gives "". Only the end of stream with nothing read gives null, and a
        // last line without LF is returned.
        if (b == -1 && line.length() == 0)
            return null;
        // Only one CR directly before the LF or the end is removed.
        if (line.length() > 0 && line.charAt(line.length() - 1) == '\r')
            line.setLength(line.length() - 1);
        return line.toString();
    }

    /** Reads exactly length bytes from the stream into the buffer. */
    public static void read(Buffer buffer, int length, InputStream in) throws IOException {
        // All length bytes are allocated at once. A negative length throws.
        byte[] data = new byte[length];
        read(data, in);
        buffer.append(data);
    }

    /**
     * Reads bytes into the buffer up to and including the terminator (kept when include is set).
     * Returns the number of bytes read, or -1 when the stream ended before any byte.
     */
    public static int readSequence(InputStream in, Buffer buffer, byte[] terminator, boolean include) throws IOException {
        return readSequence(in, buffer, terminator, include, Integer.MAX_VALUE);
    }

    /** As above, but stops after maxLength bytes. */
    public static int readSequence(InputStream in, Buffer buffer, byte[] terminator, boolean include, int maxLength)
            throws IOException {
        int count = 0;
        int matched = 0;
        while (count < maxLength) {
            int b = in.read();
            if (b == -1)
                return count == 0 ? -1 : count;
            count++;
            buffer.append((byte) b);
            // matched counts the terminator bytes just seen. A mismatch restarts at 1 when the
            // byte equals the terminator's first byte, else at 0. The terminator must hold at
            // least one byte.
            matched = (byte) b == terminator[matched] ? matched + 1 : ((byte) b == terminator[0] ? 1 : 0);
            if (matched == terminator.length) {
                if (!include)
                    buffer.setLength(buffer.getLength() - terminator.length);
                return count;
            }
        }
        // Reaching maxLength without the terminator returns maxLength.
        return count;
    }

    /** Reads characters into the buffer up to the terminator (kept when include is set); -1 at the end. */
    public static int readSequence(Reader in, StringBuffer buffer, String terminator, boolean include) throws IOException {
        int count = 0;
        // Only text appended in this call can complete the terminator, not what the buffer held
        // before.
        int start = buffer.length();
        while (true) {
            int c = in.read();
            if (c == -1)
                return count == 0 ? -1 : count;
            count++;
            buffer.append((char) c);
            // A null or empty terminator never matches, so the rest of the stream is read.
            if (terminator != null && terminator.length() > 0 && buffer.length() - start >= terminator.length()
                    && buffer.substring(buffer.length() - terminator.length()).equals(terminator)) {
                if (!include)
                    buffer.setLength(buffer.length() - terminator.length());
                return count;
            }
        }
    }

    /** Copies the stream to the end; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] data = new byte[BUFFER_SIZE];
        long total = 0;
        // Neither stream is closed here; the caller owns both.
        for (int n; (n = in.read(data)) != -1; total += n)
            out.write(data, 0, n);
        return total;
    }

    public static String readFile(File file, String charset) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is held in memory before decoding.
            copy(in, out);
            return StringTools.decode(out.toByteArray(), charset);
        } finally {
            close(in);
        }
    }

    public static void writeFile(File file, String content, String charset) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(StringTools.encode(content, charset));
        } finally {
            close(out);
        }
    }

    public static Properties readPropertiesFile(File file) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            close(in);
        }
        return properties;
    }

    public static void writePropertiesFile(Properties properties, String header, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, header);
        } finally {
            close(out);
        }
    }
}
