/*
 * Reads an HTTP chunked body from the wrapped stream and gives callers only the chunk data. The
 * read methods take bytes from the current chunk, and once remainingChunk reaches zero they call
 * readChunkSize, which reads a hexadecimal size line. A size of zero triggers readFooters, which
 * collects the trailer's name and value pairs and marks the stream as done. Only after that do
 * getFooter, getFooters and getContentLength report results; before it they return null or -1.
 */
package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream {

  private DataInputStream input;
  private int contentLength;
  /**
   * One-byte scratch array, so read() can reuse the bulk read and its chunk bookkeeping.
   */
  private byte[] singleByte = new byte[1];
  /**
   * Bytes left in the current chunk; zero means the next read must first parse a size line.
   */
  private int remainingChunk = 0;
  /**
   * Stays null until the trailer section is read, and isDone() tests it, so it also marks the end
   * of the body.
   */
  private Vector footerNames = null;
  private Vector footerValues = null;

  /**
   * The sequence that readLine matches to end each size and trailer line.
   */
  private static final String terminator;

  private static final String[] strings = new String[]{decodeString("".toCharArray()), decodeString("".toCharArray())};

  static {
    terminator = new String(strings[1]);
  }

  public ChunkedInputStream(InputStream stream) {
    super(new DataInputStream(stream));
    // Keeps a typed reference to the DataInputStream that FilterInputStream stored in 'in', so the
    // private methods can use it without casting.
    this.input = (DataInputStream) this.in;
    this.contentLength = 0;
  }

  @Override
  public int read() throws IOException {
    int result = this.read(this.singleByte, 0, 1);
    if (!HttpRequest.bypassFlag) {
      if (result == -1) {
        return -1;
      }

      // Masks the signed byte to the range 0 to 255, so a data byte of 0xFF returns 255 and is not
      // confused with the -1 end marker.
      result = this.singleByte[0] & 0xff;
    }

    return result;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    boolean bypass = HttpRequest.bypassFlag;
    int count = this.remainingChunk;
    if (!bypass) {
      if (count == 0) {
        this.readChunkSize();
        count = this.remainingChunk;
        if (!bypass) {
          if (count == 0) {
            return -1;
          }

          // Never asks for more than the chunk holds, so the next size line is not read as data;
          // with remainingChunk 10 and length 4096, at most 10 bytes are read.
          count = Math.min(this.remainingChunk, length);
        }
      } else {
        count = Math.min(this.remainingChunk, length);
      }
    }

    int read = this.input.read(buffer, offset, count);
    int result = read;
    if (!bypass) {
      if (read != -1) {
        // Only the bytes actually delivered are subtracted; a short read leaves the rest of the
        // chunk for the next call.
        this.remainingChunk -= read;
      } else {
        throw new EOFException(); // the stream ended inside a chunk
      }

      result = read;
    }

    return result;
  }

  private void readChunkSize() throws IOException {
    boolean bypass = HttpRequest.bypassFlag;

    String line = this.readLine();
    while (true) {
      if (line == null) {
        throw new EOFException();
      }

      // skip empty lines before the chunk size
      if (line.length() == 0) {
        line = this.readLine();
        if (bypass) {
          break;
        }

        continue;
      }

      // Whitespace is trimmed and the text parsed in base 16, so a line "1a" gives a chunk of 26
      // bytes; text that is not a hex number becomes an IOException.
      String size = line.trim();
      try {
        this.remainingChunk = Integer.parseInt(size, 16);
      } catch (NumberFormatException e) {
        throw new IOException(strings[0]);
      }
      break;
    }

    // Running total of all chunk sizes, which getContentLength returns once the body is done.
    this.contentLength += this.remainingChunk;
    // A size of zero marks the last chunk, and the trailer lines follow it.
    if (bypass || this.remainingChunk == 0) {
      this.readFooters();
    }

  }

  private void readFooters() throws IOException {
    boolean bypass = HttpRequest.bypassFlag;
    // Allocated before any line is read, so isDone() becomes true even when the trailer is empty.
    this.footerNames = new Vector();
    this.footerValues = new Vector();

    do {
      String line = this.readLine();
      // An empty line or the end of the stream ends the trailer section.
      if (line == null || line.length() == 0) {
        return;
      }

      // 58 is the ':' character; a trailer line without one is dropped.
      int separator = line.indexOf(58);
      if (separator != -1) {
        // Names are stored in lowercase, so getFooter can match them regardless of case.
        String name = line.substring(0, separator).toLowerCase().trim();
        line = line.substring(separator + 1).trim();
        this.footerNames.addElement(name.toLowerCase());
        this.footerValues.addElement(line);
      }
    } while (!bypass);

  }

  public String getFooter(String name) {
    boolean bypass = HttpRequest.bypassFlag;
    // Returns null until the last chunk has been read, then the value of the first stored name
    // that matches ignoring case, or null if no name matches.
    int index = this.isDone() ? 1 : 0;
    if (!bypass) {
      if (index == 0) {
        return null;
      }

      index = this.footerNames.indexOf(name.toLowerCase());
    }

    if (index == -1) {
      return null;
    } else {
      return (String) this.footerValues.elementAt(index);
    }
  }

  public Enumeration getFooters() {
    boolean bypass = HttpRequest.bypassFlag;
    if (!bypass && !this.isDone()) {
      return null;
    } else {
      return this.footerNames.elements();
    }
  }

  public int getContentLength() {
    boolean bypass = HttpRequest.bypassFlag;
    // -1 means the total is not known yet because the last chunk has not been reached.
    int result = this.isDone() ? 1 : 0;
    if (!bypass) {
      if (result == 0) {
        return -1;
      }

      result = this.contentLength;
    }

    return result;
  }

  public boolean isDone() {
    return this.footerNames != null;
  }

  // Reads up to the terminator; the terminator itself is not included in the result.
  // Returns null at the end of the stream when nothing was read.
  private String readLine() throws IOException {
    boolean bypass = HttpRequest.bypassFlag;
    StringBuffer line = new StringBuffer();

    // Counts how many leading characters of the terminator have been seen in a row; the loop ends
    // once the whole terminator has matched.
    int matched = 0;
    while (matched != terminator.length()) {
      int read = this.input.read();
      int ch = read;
      if (!bypass) {
        if (ch == -1) {
          // End of stream with nothing read gives null, which readChunkSize turns into an
          // EOFException; otherwise the partial line is returned.
          if (line.length() == 0) {
            return null;
          }

          break;
        }

        ch = (char) read;
      }

      if (!bypass) {
        if (ch == terminator.charAt(matched)) {
          ++matched;
          continue;
        }

        // A partial match that is then broken is not a line end, so the held-back terminator
        // characters go back into the line before the current character.
        if (matched > 0) {
          line.append(terminator.substring(0, matched));
          matched = 0;
        }
      } else {
        matched = ch;
      }

      line.append((char) ch);
      if (bypass) {
        break;
      }
    }

    return line.toString();
  }

  // XOR-decodes an obfuscated string constant with a five-character key.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
