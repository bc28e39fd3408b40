package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Use this class to read lines which are terminated by the given delimiters
 */
public class LineReader extends FilterInputStream {
  private char[] delim = {'\r', '\n'};
  private boolean hasDelimiter = false, endOfStream = false;

  /**
   * constructs a LineReader object using the given InputStream
   *
   * @param in the InputStream
   */
  public LineReader(InputStream in) {
    super(in);
  }

  /**
   * constructs a LineReader object using the given InputStream and delimiters
   *
   * @param in    the InputStream
   * @param delim the delimiters to use
   */
  public LineReader(InputStream in, char[] delim) {
    this(in);
    this.delim = delim;
  }

  /**
   * returns true if a delimiter was found on the last readLine
   *
   * @return true if a delimiter was found on the last readLine
   */
  public boolean hasDelimiter() {
    return hasDelimiter;
  }

  /**
   * returns a line from the stream, using the given charset
   *
   * @param charset the charset to use
   * @return a line from the stream, or null once the end of the stream was reached
   */
  public String readLine(String charset) throws IOException {
    hasDelimiter = false;
    ByteBuffer buf = new ByteBuffer();
    int delimCount = 0;

    if (endOfStream) {
      return null;
    }
    do {
      int nextByte = in.read();

      if (nextByte == -1) {
        endOfStream = true;
        if (buf.length() == 0) {
          return null;
        }
        break;
      }
      buf.append((byte) nextByte);

      if (nextByte == delim[delimCount]) {
        delimCount++;
      } else {
        delimCount = 0;
        if (nextByte == delim[delimCount]) {
          delimCount++;
        }
      }
      hasDelimiter = delimCount == delim.length;
    } while ((delimCount != delim.length) && (!endOfStream));

    byte[] bytes;
    if (hasDelimiter) {
      if (endOfStream && buf.length() == delim.length) {
        return null;
      }
      bytes = new byte[buf.length() - delim.length];
    } else {
      bytes = new byte[buf.length()];
    }
    System.arraycopy(buf.toByteArray(), 0, bytes, 0, bytes.length);
    return (charset != null) ? new String(bytes, charset) : new String(bytes);
  }

  /**
   * returns a line from the stream, using the default charset
   *
   * @return a line from the stream, using the default charset
   * @throws IOException
   */
  public String readLine() throws IOException {
    return readLine(null);
  }
}
