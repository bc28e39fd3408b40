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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Useful IO related utilities.
 */
public class IoUtils {

    /**
     * The value that indicates we have reached the end of the stream.
     */
    public static final int EOF = -1;

    /**
     * Log messages and logger name, stored in encoded form.
     */
    private static final String[] MESSAGES;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        MESSAGES = decoded;
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Closes inputStream quietly when inputStream is not <code>null</code>.
     * For details refer to {@link InputStream#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param inputStream the InputStream to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[0], t);
        }
    }

    /**
     * Closes outputStream quietly when outputStream is not <code>null</code>.
     * For details refer to {@link OutputStream#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param outputStream the OutputStream to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(OutputStream outputStream) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[0], t);
        }
    }

    /**
     * Closes reader quietly when reader is not <code>null</code>.
     * For details refer to {@link Reader#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param reader the reader to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[8], t);
        }
    }

    /**
     * Closes writer quietly when writer is not <code>null</code>.
     * For details refer to {@link Writer#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param writer the writer to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[3], t);
        }
    }

    /**
     * Closes socket quietly when socket is not <code>null</code>.
     * For details refer to {@link Socket#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param socket the socket to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[2], t);
        }
    }

    /**
     * Closes socket quietly when socket is not <code>null</code>.
     * For details refer to {@link ServerSocket#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param serverSocket the socket to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(ServerSocket serverSocket) {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[2], t);
        }
    }

    /**
     * Closes socket quietly when socket is not <code>null</code>.
     * For details refer to {@link DatagramSocket#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param socket the socket to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(DatagramSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[2], t);
        }
    }

    /**
     * Closes closeable quietly when closeable is not <code>null</code>.
     * For details refer to {@link Closeable#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param closeable the closeable to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[5], t);
        }
    }

    /**
     * Closes randomAccessFile quietly when randomAccessFile is not <code>null</code>.
     * For details refer to {@link RandomAccessFile#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param randomAccessFile the randomAccessFile in question (can be <code>null</code>).
     */
    public static void closeQuietly(RandomAccessFile randomAccessFile) {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[4], t);
        }
    }

    /**
     * Closes channel quietly when channel is not <code>null</code>.
     * For details refer to {@link Channel#close()}.
     * All the exceptions produced by <code>close()</code> are just logged by {@link Logger}.
     *
     * @param channel the channel to be closed (can be <code>null</code>).
     */
    public static void closeQuietly(Channel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Throwable t) {
            logWarning(MESSAGES[1], t);
        }
    }

    /**
     * Reads exactly length bytes from stream and appends them to byteBuffer.
     *
     * @param byteBuffer the byteBuffer to change.
     * @param length to read from stream and to add into byteBuffer.
     * @param stream with the data to read.
     * @throws IOException that occurs while reading from stream.
     */
    public static void readIntoBuffer(ByteBuffer2 byteBuffer, int length, InputStream stream) throws IOException {
        if (byteBuffer.available() < length) {
            byteBuffer.reserve(length);
        }
        IoUtils.readFully(byteBuffer.buffer(), byteBuffer.length(), length, stream);
        byteBuffer.setLength(byteBuffer.length() + length);
    }

    /**
     * Reads unsigned byte from input stream.
     *
     * @param inputStream the stream to read from.
     * @return unsigned byte as an <code>int</code>.
     * @throws IOException  is thrown if read operation is failed.
     * @throws EOFException is thrown if end of stream reached.
     */
    public static int readUnsignedByte(InputStream inputStream) throws IOException {
        final int b = inputStream.read();
        if (b == EOF) {
            throw new EOFException();
        }
        return b & 0xFF;
    }

    /**
     * Fills buffer data from stream.
     *
     * @param buffer the buffer to read. Method will try to fill tha buffer.
     * @param inputStream from where data is to be read.
     * @return filled buffer byte array (i.e. the same buffer passed as parameter).
     * @throws IOException when read fails or stream end is unexpectedly reached.
     */
    public static byte[] readFully(final byte[] buffer, final InputStream inputStream) throws IOException {
        return readFully(buffer, 0, buffer.length, inputStream);
    }

    /**
     * Fills a portion of buffer data from stream.
     *
     * @param buffer the buffer to read. Method will try to fill tha buffer.
     * @param offset the portion offset.
     * @param length the portion length.
     * @param inputStream from where data is to be read.
     * @return filled buffer byte array (i.e. the same buffer passed as parameter).
     * @throws IOException when read fails or stream end is unexpectedly reached.
     */
    public static byte[] readFully(
        final byte[] buffer, final int offset, final int length, final InputStream inputStream
    )
        throws IOException {

        ArgChecks.checkRange(buffer, offset, length);

        int pos = offset;
        int len = length;

        while (len > 0) {
            int read = inputStream.read(buffer, pos, len);
            if (read == EOF) {
                throw new EOFException();
            }
            pos += read;
            len -= read;
        }

        return buffer;
    }

    /**
     * Reads stream data until a given sequence of bytes is found.
     *
     * @param inputStream  stream to read.
     * @param sequence     bytes sequence to find.
     * @param keepSequence <code>false</code> if a trailing found sequence is to be removed from the data.
     *
     * @return byte array of read data or <code>null</code> if the stream was already at its end.
     * @throws IOException when read operation fails.
     */
    public static byte[] readUntil(InputStream inputStream, byte[] sequence, boolean keepSequence) throws IOException {
        ByteBuffer2 byteBuffer = new ByteBuffer2(64);
        int read = readUntil(inputStream, byteBuffer, sequence, keepSequence, Integer.MAX_VALUE);
        return read != EOF ? byteBuffer.toByteArray() : null;
    }

    /**
     * Reads stream data until a given sequence of bytes is found.
     *
     * @param inputStream  stream to read.
     * @param buffer       byte buffer to store read data.
     * @param sequence     bytes sequence to find.
     * @param keepSequence <code>false</code> if a trailing found sequence is to be removed from the buffer.
     *
     * @return number of bytes read.
     * @throws IOException when read operation fails.
     */
    public static int readUntil(InputStream inputStream, ByteBuffer2 buffer, byte[] sequence, boolean keepSequence)
            throws IOException {
        return readUntil(inputStream, buffer, sequence, keepSequence, Integer.MAX_VALUE);
    }

    /**
     * Reads stream data until a given sequence of bytes is found.
     *
     * @param inputStream  stream to read.
     * @param buffer       byte buffer to store read data.
     * @param sequence     bytes sequence to find.
     * @param keepSequence <code>false</code> if a trailing found sequence is to be removed from the buffer.
     * @param maxBytes     max bytes to read before interruption.
     *
     * @return number of bytes read or <code>-1</code> if the stream was already at its end.
     * @throws IOException when read operation fails.
     */
    public static int readUntil(InputStream inputStream, ByteBuffer2 buffer, byte[] sequence, boolean keepSequence, int maxBytes)
            throws IOException {
        ArgChecks.checkLowerBound(sequence.length, 0L, MESSAGES[9]);
        ArgChecks.checkLowerBound(maxBytes, 0L, MESSAGES[10]);

        int b;
        int count = 0;
        boolean bytesRead = false;
        while (true) {
            if ((b = inputStream.read()) == EOF) {
                break;
            }
            bytesRead = true;
            ++count;
            buffer.append((byte) b);
            int nFilledCount = 0;
            while (b != EOF && ((b & 0xFF) == (sequence[nFilledCount] & 0xFF))) {
                ++nFilledCount;
                if (nFilledCount == sequence.length) {
                    break;
                }
                b = inputStream.read();
                if (b == EOF) {
                    break;
                }
                ++count;
                buffer.append((byte) b);
            }
            if (b == EOF || nFilledCount == sequence.length || count >= maxBytes) {
                break;
            }
        }

        if (!keepSequence && bytesRead && buffer.endsWith(sequence)) {
            buffer.truncate(buffer.length() - sequence.length);
            count -= sequence.length;
        }

        return bytesRead ? count : EOF;
    }

    /**
     * Reads stream data until a given sequence is found.
     *
     * @param reader       reader to read.
     * @param buffer       buffer to store read data.
     * @param sequence     sequence to find.
     * @param keepSequence <code>false</code> if a trailing found sequence is to be removed from the buffer.
     *
     * @return number of characters read.
     * @throws IOException when read operation fails.
     */
    public static int readUntil(Reader reader, StringBuffer buffer, String sequence, boolean keepSequence) throws IOException {
        return readUntil(reader, buffer, sequence, keepSequence, Integer.MAX_VALUE);
    }

    /**
     * Reads stream data until a given sequence is found.
     *
     * @param reader       reader to read.
     * @param buffer       buffer to store read data.
     * @param sequence     sequence to find.
     * @param keepSequence <code>false</code> if a trailing found sequence is to be removed from the buffer.
     * @param maxBytes     max characters to read before interruption.
     *
     * @return number of characters read or <code>-1</code> if the reader was already at its end.
     * @throws IOException when read operation fails.
     */
    public static int readUntil(Reader reader, StringBuffer buffer, String sequence, boolean keepSequence, int maxBytes)
            throws IOException {
        ArgChecks.checkLowerBound(sequence.length(), 0L, MESSAGES[6]);
        ArgChecks.checkLowerBound(maxBytes, 0L, MESSAGES[7]);

        int b;
        int count = 0;
        boolean bytesRead = false;
        while (true) {
            if ((b = reader.read()) == EOF) {
                break;
            }
            bytesRead = true;
            ++count;
            buffer.append((char) b);
            int nFilledCount = 0;
            while (b != EOF && ((b & 0xFFFF) == (sequence.charAt(nFilledCount) & 0xFFFF))) {
                ++nFilledCount;
                if (nFilledCount == sequence.length()) {
                    break;
                }
                b = reader.read();
                if (b == EOF) {
                    break;
                }
                ++count;
                buffer.append((char) b);
            }
            if (b == EOF || nFilledCount == sequence.length() || count >= maxBytes) {
                break;
            }
        }

        if (!keepSequence && bytesRead && buffer.toString().lastIndexOf(sequence) == buffer.length() - sequence.length()) {
            buffer.delete(buffer.length() - sequence.length(), buffer.length());
            count -= sequence.length();
        }

        return bytesRead ? count : EOF;
    }

    /**
     * Reads all data from inputStream into array.
     *
     * @param inputStream that provides data.
     * @return all data from inputStream.
     * @throws IOException when read fails.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            copy(inputStream, output);
            return output.toByteArray();
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Reads all data from file into array.
     *
     * @param file file to provide data.
     * @return read data.
     * @throws IOException if read fails.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    /**
     * Reads all data from reader as text. The reader is closed afterwards.
     *
     * @param reader from where data is to be read.
     * @return all data from reader.
     * @throws IOException when read fails.
     */
    public static String readAll(Reader reader) throws IOException {
        final StringWriter writer = new StringWriter();
        try {
            copy(reader, writer);
            return writer.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Reads all text from file.
     *
     * @param file     file to provide data.
     * @param encoding charset name used to decode the file.
     * @return read text.
     * @throws IOException if read fails.
     */
    public static String readFileText(File file, String encoding) throws IOException {
        return readAll(new InputStreamReader(new FileInputStream(file), encoding));
    }

    /**
     * Writes content of bytes into outputStream. Please note that outputStream is closed after write even
     * in case of exception.
     *
     * @param bytes        to write into outputStream.
     * @param outputStream that is about to be closed after write.
     * @throws IOException when write fails.
     */
    public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        try {
            outputStream.write(bytes);
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * Writes content of bytes into file.
     *
     * @param bytes to write into file.
     * @param file into which bytes should be stored.
     * @throws IOException when write fails.
     */
    public static void writeBytes(byte[] bytes, File file) throws IOException {
        writeBytes(bytes, new FileOutputStream(file));
    }

    /**
     * Writes content of string into writer. Please note that writer is closed after write even
     * in case of exception.
     *
     * @param string to write.
     * @param writer that is about to be closed after write.
     * @throws IOException when write fails.
     */
    public static void writeString(String string, Writer writer) throws IOException {
        try {
            writer.write(string);
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes content of string into file. Please note that the file is closed after write even
     * in case of exception.
     *
     * @param string   to write.
     * @param file     into which string should be stored.
     * @param encoding writing string encoding.
     * @throws IOException when write fails.
     */
    public static void writeString(String string, File file, String encoding) throws IOException {
        writeString(string, new OutputStreamWriter(new FileOutputStream(file), encoding));
    }

    /**
     * Stores properties into the specified file using the given comments.
     *
     * @param properties to store.
     * @param comments   for properties file. See {@link Properties#store(OutputStream, String) } for details.
     * @param file       where properties should be stored.
     * @throws IOException when store fails.
     */
    public static void storeProperties(Properties properties, String comments, File file) throws IOException {
        final FileOutputStream outputStream = new FileOutputStream(file);
        try {
            properties.store(outputStream, comments);
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * Loads properties from the specified file.
     *
     * @param file from where properties will be loaded.
     * @return loaded properties.
     * @throws IOException when load fails.
     */
    public static Properties loadProperties(File file) throws IOException {
        final FileInputStream stream = new FileInputStream(file);
        final Properties properties = new Properties();
        try {
            properties.load(stream);
            return properties;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Loads properties from a file on the specified filePath.
     *
     * @param filePath from where properties will be loaded.
     * @return loaded properties.
     * @throws IOException when load fails.
     */
    public static Properties loadProperties(String filePath) throws IOException {
        return loadProperties(new File(filePath));
    }

    /**
     * Loads properties using {@link Class#getResourceAsStream(String)} method.
     *
     * @param clazz to use as context for resource retrieval.
     * @param path of resource to be loaded (see {@link Class#getResourceAsStream(String)}).
     * @return loaded properties.
     * @throws IOException when load fails.
     */
    public static Properties loadProperties(Class clazz, String path) throws IOException {
        final InputStream inputStream = clazz.getResourceAsStream(path);
        final Properties properties = new Properties();
        try {
            properties.load(inputStream);
            return properties;
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Copies content of inputStream to outputStream. Note that this method doesn't close any stream provided
     * to it. Make it so if requires.
     *
     * @param inputStream  to read data from.
     * @param outputStream to copy data to.
     * @return number of bytes copied.
     * @throws IOException if copy operation fails.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copy(inputStream, outputStream, 1024);
    }

    /**
     * Copies content of inputStream to outputStream. Note that this method doesn't close any stream provided
     * to it. Make it so if requires.
     *
     * @param inputStream  to read data from.
     * @param outputStream to copy data to.
     * @param size         of internal buffer used to copy data from one stream to another.
     * @return number of bytes copied.
     * @throws IOException if copy operation fails.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, final int size) throws IOException {
        final byte[] buffer = new byte[size];
        long all = 0;
        int read;
        while ((read = inputStream.read(buffer)) != EOF) {
            outputStream.write(buffer, 0, read);
            all += read;
        }
        return all;
    }

    /**
     * Copies content of reader to writer.
     *
     * @param reader from copy data from.
     * @param writer to write data to.
     * @return number of characters copied.
     * @throws IOException if copy operation fails.
     */
    public static long copy(final Reader reader, final Writer writer) throws IOException {
        final char[] buf = new char[32];
        int read;
        long n = 0;
        while ((read = reader.read(buf)) != EOF) {
            writer.write(buf, 0, read);
            n += read;
        }
        return n;
    }

    /**
     * Copies content of reader to writer line by line and flushes the writer.
     *
     * @param reader to read data from.
     * @param writer to write data to.
     * @throws IOException if copy operation fails.
     */
    public static void copyLines(BufferedReader reader, BufferedWriter writer) throws IOException {
        for (String line; (line = reader.readLine()) != null; ) {
            writer.write(line);
            writer.newLine();
        }
        writer.flush();
    }

    /**
     * Copies source to target. Note that if source can't be opened neither is target.
     *
     * @param source file to copy content of.
     * @param target file to copy content to.
     * @return number of bytes copied.
     * @throws IOException when copy fails.
     */
    public static long copyFile(File source, File target) throws IOException {
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        try {
            fileInput = new FileInputStream(source);
            fileOutput = new FileOutputStream(target);
            return copy(fileInput, fileOutput);
        } finally {
            closeQuietly(fileInput);
            closeQuietly(fileOutput);
        }
    }

    /**
     * Converts throwable to IOException.
     *
     * @param throwable that should be converted to IOException.
     * @return throwable converted to IOException
     */
    public static IOException toIOException(Throwable throwable) {
        if (!(throwable instanceof IOException)) {
            IOException ex = new IOException(throwable.getMessage());
            ex.initCause(throwable);
            return ex;
        } else {
            return (IOException) throwable;
        }
    }

    private IoUtils() {
    }

    private static void logWarning(final String message, final Throwable t) {
        Logger.getLogger(MESSAGES[11]).log(Level.WARNING, message, t);
    }

}
