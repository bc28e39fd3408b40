/*
 * Collects static helpers that close I/O resources without throwing, read an exact number of bytes
 * or read up to a delimiter, read and write whole streams, files and Properties, and copy data
 * between streams. The read-all and write-all helpers take ownership of the stream they are given
 * and close it through the closeQuietly overloads, which send any failure to logError at WARNING
 * level. Most methods copy the public static mode into a local at entry; zero gives the full
 * behavior, and any other value makes their loops stop after the first step. Log messages and the
 * logger name come from stringTable, which the static initializer fills when the class is
 * initialized.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IoUtils {
  /**
   * Read once per call into a local, so a change made while a call is running does not affect that
   * call.
   */
  public static int mode;

  /**
   * Indexed by fixed positions: 0 to 3 and 6, 8 and 9 are close-failure messages, 4 and 5 are
   * argument-check messages, and 7 is the logger name.
   */
  private static final String[] stringTable;
  
  /**
   * With mode zero a null stream is skipped silently; any Throwable from close is logged and
   * swallowed, so this is meant for finally blocks where a close failure must not hide the
   * original exception.
   */
  public static void closeQuietly(InputStream inputStream) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && inputStream == null) {
        return;
      }

      inputStream.close();
    } catch (Throwable throwable) {
      logError(stringTable[0], throwable);
    }

  }
  

  public static void closeQuietly(OutputStream outputStream) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && outputStream == null) {
        return;
      }

      outputStream.close();
    } catch (Throwable throwable) {
      logError(stringTable[0], throwable);
    }

  }


  /**
   * Same contract as the stream overloads; it uses its own message slot from stringTable.
   */
  public static void closeQuietly(Reader reader) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && reader == null) {
        return;
      }

      reader.close();
    } catch (Throwable throwable) {
      logError(stringTable[1], throwable);
    }

  }


  public static void closeQuietly(Writer writer) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && writer == null) {
        return;
      }

      writer.close();
    } catch (Throwable throwable) {
      logError(stringTable[2], throwable);
    }

  }


  public static void closeQuietly(Socket socket) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && socket == null) {
        return;
      }

      socket.close();
    } catch (Throwable throwable) {
      logError(stringTable[6], throwable);
    }

  }


  public static void closeQuietly(ServerSocket serverSocket) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && serverSocket == null) {
        return;
      }

      serverSocket.close();
    } catch (Throwable throwable) {
      logError(stringTable[6], throwable);
    }

  }


  public static void closeQuietly(RandomAccessFile file) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && file == null) {
        return;
      }

      file.close();
    } catch (Throwable throwable) {
      logError(stringTable[9], throwable);
    }

  }


  public static void closeQuietly(Channel channel) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && channel == null) {
        return;
      }

      channel.close();
    } catch (Throwable throwable) {
      logError(stringTable[3], throwable);
    }

  }


  /**
   * Here closing means calling run() on the Task; anything it throws, including errors, is logged
   * rather than rethrown.
   */
  public static void closeQuietly(Task closeable) {
    int currentMode = mode;

    try {
      if (currentMode == 0 && closeable == null) {
        return;
      }

      closeable.run();
    } catch (Throwable throwable) {
      logError(stringTable[8], throwable);
    }

  }


  /**
   * InputStream.read returns 0 to 255 or -1 at end, so the mask keeps that range unchanged, and
   * end of stream becomes an EOFException instead of a -1 result.
   */
  public static int readUnsignedByte(InputStream inputStream) throws IOException {
    int currentMode = mode;
    int value = inputStream.read();
    if (currentMode == 0) {
      if (value == -1) {
        throw new EOFException();
      }

      value &= 255;
    }
    return value;
  }

  public static byte[] readFully(byte[] buffer, InputStream inputStream) throws IOException {
    return readFully(buffer, 0, buffer.length, inputStream);
  }

  /**
   * Fills buffer[offset .. offset+length) completely by repeated reads, because a single read may
   * return fewer bytes than asked; for example, a request for 10 bytes served as 4 and then 6
   * takes two passes. Ending early throws EOFException, and the same array is returned for
   * chaining.
   */
  public static byte[] readFully(byte[] buffer, int offset, int length, InputStream inputStream) throws IOException {
    int currentMode = mode;

    ArgChecks.checkBounds(buffer, offset, length);

    while (length > 0) {
      int bytesRead = inputStream.read(buffer, offset, length);
      if (currentMode == 0 && bytesRead == -1) {
        throw new EOFException();
      }

      offset += bytesRead;
      length -= bytesRead;

      if (currentMode != 0) {
        break;
      }
    }

    return buffer;
  }

  /**
   * Grows the buffer when its capacity is below bytesToRead, reads straight into its backing array
   * at the current position, then advances the position past the new bytes.
   */
  public static void readIntoBuffer(GrowableByteBuffer buffer, int bytesToRead, InputStream inputStream)
      throws IOException {
    int currentMode = mode;
    if (currentMode == 0) {
      if (buffer.capacity() < bytesToRead) { 
        buffer.ensureCapacity(bytesToRead); 
      } 
      readFully(buffer.array(), buffer.position(), bytesToRead, inputStream);
      
    }
    buffer.setPosition(buffer.position() + bytesToRead);
  }
  
  /**
   * Returns null when the stream is already at its end, so an empty line is told apart from no
   * line; otherwise it returns a new array holding what was read.
   */
  public static byte[] readUntilDelimiter(InputStream inputStream, byte[] delimiter, boolean includeDelimiter)
      throws IOException {
    byte[] array = null;
    GrowableByteBuffer buffer = new GrowableByteBuffer(64);
    int length = readUntilDelimiter(inputStream, buffer, delimiter, includeDelimiter, Integer.MAX_VALUE);
    if (-1 != length) {
      array = buffer.toByteArray();
    }
    return array;
  }

  public static int readUntilDelimiter(InputStream inputStream, GrowableByteBuffer buffer, byte[] delimiter, boolean includeDelimiter) throws IOException {
    return readUntilDelimiter(inputStream, buffer, delimiter, includeDelimiter, Integer.MAX_VALUE);
  }

  /**
   * Reads one byte at a time so that nothing past the delimiter is consumed. Example with
   * delimiter "ab", input "xab" and includeDelimiter false: x is stored, then a and b match,
   * giving readCount 3; the trailing "ab" is then cut off and 1 is returned. The result is -1 only
   * when no byte could be read at all, and the maxToRead limit is checked between outer passes.
   */
  public static int readUntilDelimiter(InputStream inputStream, GrowableByteBuffer buffer,
      byte[] delimiter, boolean includeDelimiter, int maxToRead) throws IOException {
    int currentMode = mode;

    ArgChecks.requireAtLeast(delimiter.length, 0L, stringTable[5]);
    ArgChecks.requireAtLeast(maxToRead, 0L, stringTable[4]);

    boolean read = false;
    int readCount = 0;
    int readByte;
    do {
      readByte = inputStream.read();
      if (readByte == -1) {
        break;
      }

      read = true;
      ++readCount;
      buffer.write((byte) readByte);
      if (currentMode != 0) {
        return 0;
      }

      // match the following bytes against the delimiter, one byte at a time
      boolean matched = false;
      int i = 0;
      // A byte that breaks a partial match stays in the buffer, and the outer loop goes on with
      // the next byte from the stream.
      while (readByte != -1 && readByte == (delimiter[i] & 255)) {
        ++i;
        if (i == delimiter.length) {
          matched = true;
          break;
        }

        readByte = inputStream.read();
        ++readCount;
        buffer.write((byte) readByte);
      }

      if (matched) {
        break;
      }
    } while (readByte != -1 && readCount < maxToRead);

    if (currentMode != 0) {
      return includeDelimiter ? 1 : 0;
    }

    // The delimiter is removed only if the buffer really ends with it, so input that ended without
    // a delimiter is left whole and its count is not reduced.
    if (!includeDelimiter && read) {
      boolean hasDelimiter = buffer.endsWith(delimiter);
      if (hasDelimiter) {
        buffer.truncate(buffer.position() - delimiter.length);
        readCount -= delimiter.length;
      }
    }

    return read ? readCount : -1;
  }

  public static int readUntilDelimiter(Reader reader, StringBuffer buffer, String delimiter, boolean addDelimiterToBuffer) throws IOException {
    return readUntilDelimiter(reader, buffer, delimiter, addDelimiterToBuffer, Integer.MAX_VALUE);
  }

  /**
   * Character version of the byte method above, with the same counting and the same -1 result when
   * nothing was read.
   */
  public static int readUntilDelimiter(Reader reader, StringBuffer buffer, String delimiter, boolean addDelimiterToBuffer, int maxToRead) throws IOException {
    int currentMode = mode;

    ArgChecks.requireAtLeast(delimiter.length(), 0L, stringTable[5]);
    ArgChecks.requireAtLeast(maxToRead, 0L, stringTable[4]);
    boolean read = false;
    int readCount = 0;

    int readChar;
    do {
      readChar = reader.read();
      if (readChar == -1) {
        break;
      }

      read = true;
      ++readCount;
      buffer.append((char) readChar);
      if (currentMode != 0) {
        return 0;
      }

      // match the following characters against the delimiter, one character at a time
      boolean matched = false;
      int i = 0;
      while (readChar != -1 && readChar == (delimiter.charAt(i) & 0xffff)) {
        ++i;
        if (i == delimiter.length()) {
          matched = true;
          break;
        }

        readChar = reader.read();
        ++readCount;
        buffer.append((char) readChar);
      }

      if (matched) {
        break;
      }
    } while (readChar != -1 && readCount < maxToRead);

    if (currentMode != 0) {
      return addDelimiterToBuffer ? 1 : 0;
    }

    if (!addDelimiterToBuffer && read) {
      // Because lastIndexOf finds the last occurrence, matching buffer.length() minus the
      // delimiter length means the text ends with the delimiter.
      boolean hasDelimiter = buffer.toString().lastIndexOf(delimiter) == buffer.length() - delimiter.length();
      if (hasDelimiter) {
        buffer.delete(buffer.length() - delimiter.length(), buffer.length());
        readCount -= delimiter.length();
      }
    }

    return read ? readCount : -1;
  }

  /**
   * The input is closed in every case, even when copying throws, so the caller must not use it
   * afterwards.
   */
  public static byte[] readAllBytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      copy(inputStream, stream);
      return stream.toByteArray();
    } finally {
      closeQuietly(inputStream);
    }
  }

  /**
   * The file stream is closed by readAllBytes; if opening the file fails, nothing has been opened
   * that needs closing.
   */
  public static byte[] readFileBytes(File file) throws IOException {
    return readAllBytes(new FileInputStream(file));
  }

  public static String readString(Reader reader) throws IOException {
    StringWriter writer = new StringWriter();
    try {
      copy(reader, writer);
      return writer.toString();
    } finally {
      closeQuietly(reader);
    }
  }

  /**
   * encoding is a charset name given to InputStreamReader; the reader and its file stream are
   * closed by readString.
   */
  public static String readFileString(File file, String encoding) throws IOException {
    InputStreamReader reader = new InputStreamReader(new FileInputStream(file), encoding);
    return readString(reader);
  }

  /**
   * Takes ownership: the stream is closed after the write whether or not the write succeeds.
   */
  public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
    try {
      outputStream.write(bytes);
    } finally {
      closeQuietly(outputStream);
    }
  }

  public static void writeFileBytes(byte[] bytes, File file) throws IOException {
    writeBytes(bytes, new FileOutputStream(file));
  }

  public static void writeString(String string, Writer writer) throws IOException {
    try {
      writer.write(string);
    } finally {
      closeQuietly(writer);
    }
  }

  public static void writeFileString(String string, File file, String encoding) throws IOException {
    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
    writeString(string, writer);
  }

  /**
   * Properties.store writes the comment as a leading comment line followed by a timestamp line,
   * then the entries; the file is closed afterwards.
   */
  public static void storeProperties(Properties properties, String comment, File file) throws IOException {
    FileOutputStream fos = new FileOutputStream(file);
    try {
      properties.store(fos, comment);
    } finally {
      closeQuietly(fos);
    }
  }

  public static Properties loadProperties(File file) throws IOException {
    FileInputStream fis = new FileInputStream(file);
    Properties properties = new Properties();
    try {
      properties.load(fis);
      return properties;
    } finally {
      closeQuietly(fis);
    }
  }

  public static Properties loadProperties(String fileName) throws IOException {
    return loadProperties(new File(fileName));
  }

  /**
   * The name is resolved by Class.getResourceAsStream, relative to the class's package unless it
   * starts with a slash.
   */
  public static Properties loadProperties(Class baseClass, String name) throws IOException {
    InputStream stream = baseClass.getResourceAsStream(name);
    Properties properties = new Properties();
    try {
      properties.load(stream);
      return properties;
    } finally {
      closeQuietly(stream);
    }
  }

  /**
   * Copies in 32-byte chunks and returns the total as a long so counts above the int range still
   * fit; neither stream is closed or flushed.
   */
  public static long copy(InputStream inputStream, OutputStream output) throws IOException {
    int currentMode = mode;

    byte[] bytes = new byte[32];
    int read;
    long count = 0L;
    while ((read = inputStream.read(bytes)) != -1) {
      output.write(bytes, 0, read);
      count += read;
      if (currentMode != 0) {
        return count;
      }
    }

    return count;
  }

  /**
   * Character version of the byte copy, with the same 32-element chunks and the same rule that
   * neither side is closed or flushed.
   */
  public static long copy(Reader reader, Writer output) throws IOException {
    int currentMode = mode;

    char[] chars = new char[32];
    int read;
    long count = 0L;
    while ((read = reader.read(chars)) != -1) {
      output.write(chars, 0, read);
      count += read;
      if (currentMode != 0) {
        return count;
      }
    }

    return count;
  }

  /**
   * readLine drops each line terminator and newLine writes the platform line separator, so line
   * endings come out normalized; the writer is flushed at end of input but not closed.
   */
  public static void copyLines(BufferedReader reader, BufferedWriter writer) throws IOException {
    int currentMode = mode;

    String line;
    do {
      line = reader.readLine();
      if (line == null) {
        writer.flush();
        return;
      }

      writer.write(line);
      writer.newLine();
    } while (currentMode == 0);

  }

  /**
   * An IOException is returned as it is; anything else is wrapped in a new IOException that keeps
   * the original message and has the original set as its cause, so the stack trace is kept.
   */
  public static IOException toIOException(Throwable throwable) {
    int currentMode = mode;
    if (currentMode == 0 && !(throwable instanceof IOException)) {
      IOException exception = new IOException(throwable.getMessage());
      exception.initCause(throwable);
      return exception;
    }
    return (IOException) throwable;
  }

  /**
   * All close failures go to one logger whose name is taken from stringTable.
   */
  private static void logError(String message, Throwable throwable) {
    Logger.getLogger(stringTable[7]).log(Level.WARNING, message, throwable);
  }

  /**
   * Private so the class, which has only static members, cannot be instantiated.
   */
  private IoUtils() {
  }

  static {
    // All ten entries are decoded once here, so later calls only index the array.
    String[] strings = new String[10];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    strings[6] = decode("");
    strings[7] = decode("");
    strings[8] = decode("");
    strings[9] = decode("");
    stringTable = strings;
  }

  /**
   * Each character is XORed with a key that repeats every five positions; XOR is its own inverse,
   * and the result is interned so equal strings share one instance.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 118;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 124;
          break;
      }

      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
