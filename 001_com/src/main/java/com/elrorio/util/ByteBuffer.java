package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Wrapper class around byte[] to give String capabilities to the byte array
 */
public class ByteBuffer {
  /**
   * byte buffer
   */
  private byte[] buffer;
  /**
   * size of byte buffer
   */
  private int bytes = 0;
  /**
   * initial buffer allocations, replaced by the last value given to ByteBuffer(int)
   */
  private static int alloc = 8096;

  /**
   * constructs a ByteBuffer object with the current initial buffer allocations (8096 unless changed)
   */
  public ByteBuffer() {
    this(alloc);
  }

  /**
   * constructs a ByteBuffer object with the given alloc value
   *
   * @param alloc the initial buffer allocations
   */
  public ByteBuffer(int alloc) {
    this.alloc = alloc;
    buffer = new byte[alloc];
  }

  /**
   * constructs a ByteBuffer object with the given buffer value
   *
   * @param buffer byte buffer
   */
  public ByteBuffer(byte[] buffer) {
    this.buffer = buffer;
    bytes += buffer.length;
  }

  /**
   * appends the given byte buffer to the current buffer
   *
   * @param buf the byte buffer to append
   */
  public void append(ByteBuffer buf) {
    append(buf.toByteArray());
  }

  /**
   * appends the given byte[]
   *
   * @param buf    the byte array to append
   * @param offset the offset value to start at in the buf array
   * @param length the number of bytes to read from offset
   */
  public void append(byte[] buf, int offset, int length) {
    if (buf != null) {
      expand(bytes + length);
      for (int i = 0; i < length; i++)
        buffer[bytes++] = buf[offset + i];
    }
  }

  /**
   * appends the given byte[] to the buffer
   *
   * @param bytes the bytes to append
   */
  public void append(byte[] bytes) {
    if (bytes != null) {
      append(bytes, 0, bytes.length);
    }
  }

  /**
   * appends a single byte to the buffer
   *
   * @param b one byte
   */
  public void append(byte b) {
    byte[] bytes = new byte[1];
    bytes[0] = b;
    append(bytes, 0, bytes.length);
  }

  /**
   * appends a String to the buffer
   *
   * @param s      the String object
   * @param format the format to use
   */
  public void append(String s, String format) throws UnsupportedEncodingException {
    if (s != null) {
      byte[] buf = (format != null) ? s.getBytes(format) : s.getBytes();
      append(buf);
    }
  }

  /**
   * appends a char array to the buffer
   *
   * @param buf the char array
   */
  public void append(char[] buf) {
    for (int i = 0; i < buf.length; i++) {
      append(buf[i]);
    }
  }

  /**
   * appends a char to the buffer
   *
   * @param b the char to append
   */
  public void append(char b) {
    append((byte) b);
  }

  /**
   * expands the buffer byte[] to include the given new size
   *
   * @param newSize the new buffer size
   */
  private void expand(int newSize) {
    if (newSize <= buffer.length) {
      return;
    }
    newSize *= 1.1;
    byte[] buf = new byte[newSize];
    System.arraycopy(buffer, 0, buf, 0, bytes);
    buffer = buf;
  }

  /**
   * returns the contents of the buffer as a byte[]
   *
   * @return the contents of the buffer as a byte[]
   */
  public byte[] toByteArray() {
    byte[] buf = new byte[bytes];
    System.arraycopy(buffer, 0, buf, 0, bytes);
    return buf;
  }

  /**
   * returns the contents of the buffer as a String object
   *
   * @return the contents of the buffer as a String object
   */
  public String toString() {
    return new String(buffer, 0, bytes);
  }

  /**
   * returns the contents of the buffer as a String object, using the given format
   *
   * @param format the format to use
   * @return the contents of the buffer as a String object, using the given format
   */
  public String toString(String format) throws UnsupportedEncodingException {
    return new String(buffer, 0, bytes, format);
  }

  /**
   * returns the length of the buffer
   *
   * @return the length of the buffer
   */
  public int length() {
    return bytes;
  }

  /**
   * returns a sub ByteBuffer object from the given offset up to the given end index
   *
   * @param offset the starting point
   * @param length the end index (exclusive)
   * @return a ByteBuffer object for the given range, or an empty one if the range is invalid
   */
  public ByteBuffer getBuffer(int offset, int length) {
    int size = length - offset;
    try {
      byte[] newbuf = new byte[size];
      System.arraycopy(buffer, offset, newbuf, 0, size);
      return new ByteBuffer(newbuf);
    } catch (Exception e) {
      return new ByteBuffer();
    }
  }

  /**
   * returns a sub ByteBuffer object starting at the given offset
   *
   * @param offset the starting point
   * @return a sub ByteBuffer object starting at the given offset
   */
  public ByteBuffer getBuffer(int offset) {
    return getBuffer(offset, bytes);
  }

  /**
   * returns the index of the single byte in the buffer, starting at the given offset
   *
   * @param match  the match value
   * @param offset the starting point
   * @return the index of the single byte in the buffer, starting at the given offset
   */
  public int indexOf(byte match, int offset) {
    byte[] buf = new byte[1];
    buf[0] = match;
    return indexOf(buf, offset);
  }

  /**
   * returns the index of the single byte in the buffer
   *
   * @param match the match value
   * @return the index of the single byte in the buffer
   */
  public int indexOf(byte match) {
    return indexOf(match, 0);
  }

  /**
   * returns the index of the byte[] in the buffer, starting at the given offset
   *
   * @param match  the match value
   * @param offset the starting point
   * @return the index of the byte[] in the buffer, starting at the given offset, or -1
   */
  synchronized public int indexOf(byte[] match, int offset) {
    boolean currentMatch = false;
    int previousMatches = 0;
    int totalMatches = -1;
    int i;

    for (i = offset; i < bytes; i++) {
      currentMatch = (match[previousMatches] == buffer[i]);
      if (currentMatch) {
        previousMatches++;
      }
      if ((previousMatches != 0) && (!currentMatch)) {
        previousMatches = 0;
        currentMatch = (match[previousMatches] == buffer[i]);
        if (currentMatch) {
          previousMatches++;
        }
      }
      if (previousMatches == match.length) {
        totalMatches = i - match.length + 1;
        break;
      } else {
        totalMatches = -1;
      }
    }
    return totalMatches;
  }

  /**
   * returns the index of the byte[] in the buffer
   *
   * @param match the match value
   * @return the index of the byte[] in the buffer
   */
  public int indexOf(byte[] match) {
    return indexOf(match, 0);
  }

  public int indexOf(String match, String format, int offset) throws UnsupportedEncodingException {
    byte[] buf = match.getBytes(format);
    return indexOf(buf, offset);
  }

  /**
   * returns true if the whole byte[] (substr) or any single byte of it is found within the buffer
   *
   * @param match  the match value
   * @param substr true to search for match as a whole
   * @return true if the byte[] (substr) or any of its bytes is found within the buffer
   */
  public boolean contains(byte[] match, boolean substr) {
    boolean found = false;

    if (substr) {
      return indexOf(match) != -1;
    }
    for (int i = 0; (i < match.length); i++) {
      if (indexOf(match[i]) != -1) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * returns true if any byte of the byte[] is found within the buffer
   *
   * @param match the match value
   * @return true if any byte of the byte[] is found within the buffer
   */
  public boolean contains(byte[] match) {
    return contains(match, false);
  }

  /**
   * returns the index of the string found in the buffer
   *
   * @param match  the match value
   * @param format the format to use
   * @return the index of the string found in the buffer
   */
  public int indexOf(String match, String format) throws UnsupportedEncodingException {
    return indexOf(match, format, 0);
  }

  /**
   * returns true if the buffer starts with the given String
   *
   * @param match  the match value
   * @param format the format to use
   * @return true if the buffer starts with the given String
   */
  public boolean startsWith(String match, String format) throws UnsupportedEncodingException {
    return toString(format).startsWith(match);
  }

  /**
   * returns true if the buffer ends with the given String
   *
   * @param match  the match value
   * @param format the format to use
   * @return true if the buffer ends with the given String
   */
  public boolean endsWith(String match, String format) throws UnsupportedEncodingException {
    return toString(format).endsWith(match);
  }

  /**
   * returns true if the buffer is exactly equal to the given match value
   *
   * @param match  the match value
   * @param format the format to use
   * @return true if the buffer is exactly equal to the given match value
   */
  public boolean equals(String match, String format) throws UnsupportedEncodingException {
    return toString(format).equals(match);
  }

  /**
   * returns true if the buffer is exactly equal to the given match object
   *
   * @param match the match value
   * @return true if the buffer is exactly equal to the given match object
   */
  public boolean equals(Object match) {
    if ((match instanceof ByteBuffer)) {
      byte[] bytes = ((ByteBuffer) match).toByteArray();
      byte[] matchbuf = toByteArray();
      boolean found = bytes.length == matchbuf.length;

      for (int i = 0; ((i < bytes.length) && (found)); i++) {
        found = bytes[i] == matchbuf[i];
      }
      return found;
    } else {
      return false;
    }
  }
}
