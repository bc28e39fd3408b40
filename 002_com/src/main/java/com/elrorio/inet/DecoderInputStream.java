/*
 * Reads raw bytes from the wrapped stream into a 512-byte buffer and runs them through a
 * CodecState, which writes the transformed bytes straight into the caller's array. The
 * one-argument constructor sets up decoding, the level constructor sets up encoding, and
 * streamMode records which one was chosen. read refills the input buffer only after the state has
 * used it all. It loops until at least one output byte is produced or the source ends, and returns
 * -1 at end of stream.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecoderInputStream extends FilterInputStream {

  protected CodecState state;
  protected int bufferSize;

  protected int offset;
  protected byte[] buffer;
  protected byte[] singleByte;
  protected boolean streamMode;
  private InputStream source;
  private boolean endOfStream;

  public DecoderInputStream(InputStream source) {
    super(source);
    this.state = new CodecState();
    this.bufferSize = 512;
    this.offset = 0;
    this.buffer = new byte[bufferSize];
    this.singleByte = new byte[1];
    this.endOfStream = false;

    this.source = source;

    state.initDecoder();
    streamMode = false;
    // The state reads from this same array, which read refills, so both must stay the same array.
    state.inputBuffer = buffer;
    state.inputIndex = 0;
    state.inputAvailable = 0;
  }

  public DecoderInputStream(InputStream source, int level) {
    super(source);
    this.state = new CodecState();
    this.bufferSize = 512;
    this.offset = 0;
    this.buffer = new byte[bufferSize];
    this.singleByte = new byte[1];
    this.endOfStream = false;

    this.source = source;

    state.initEncoder(level);
    streamMode = true;
    state.inputBuffer = buffer;
    state.inputIndex = 0;
    state.inputAvailable = 0;
  }

  public int read() throws IOException {
    int bytesRead = read(singleByte, 0, 1);
    if (bytesRead == -1) return -1;
    // Masking with 0xff maps the signed byte to 0..255, so a data byte of -1 cannot be mistaken
    // for end of stream.
    return 0xff & (int) singleByte[0];
  }

  public int read(byte[] data, int dataOffset, int dataLength) throws IOException {
    int bytesRead;
    boolean deadSmart = CodecState.toggle;

    // A zero-length request returns 0 without reading the source, as the InputStream contract
    // requires.
    if (dataLength == 0) {
      return 0;
    }
    // These are set on every call, so the state writes into the caller's array starting at
    // dataOffset and at most dataLength bytes. outputAvailable counts down as bytes are written.
    state.outputBuffer = data;
    state.outputIndex = dataOffset;
    state.outputAvailable = dataLength;

    do {
      // Refills only when the previous input is fully used, so any unused input stays for the next
      // pass.
      if (state.inputAvailable == 0) {
        if (!endOfStream) {
          state.inputIndex = 0;
          state.inputAvailable = source.read(buffer, 0, bufferSize);

          // A -1 from the source becomes zero available bytes plus the endOfStream flag. The state
          // therefore never sees a negative count, and later passes stop refilling.
          if (state.inputAvailable == -1) {
            state.inputAvailable = 0;
            endOfStream = true;
          }
        }
      }

      if (streamMode) {
        bytesRead = state.encode(offset);
        if (deadSmart) {
          bytesRead = state.decode(offset);
        }
      } else {
        bytesRead = state.decode(offset);
      }

      // Once the source is exhausted, a result of -5 from the state ends the read with -1.
      if (endOfStream && bytesRead == -5) {
        return -1;
      }

      // Any other result besides 0 and 1 is raised as a DecodeException. Its message prefix
      // depends on the mode and ends with the state's message.
      if (bytesRead != 0 && bytesRead != 1) {
        throw new DecodeException(((streamMode) ? strings[1] : strings[0]) + strings[2] + state.message);
      }

      // If the source has ended and no byte was written on this call, end of stream is reported.
      if (endOfStream && state.outputAvailable == dataLength) {
        return -1;
      }
    } while (state.outputAvailable == dataLength && bytesRead == 0);
    // Returns how many bytes were written: for dataLength 100 with 40 still available, the result
    // is 60.
    return dataLength - state.outputAvailable;
  }

  public long skip(long bytesToSkip) throws IOException {
    int charsToSkip = 512;

    // One call reads and discards at most 512 bytes, so skipping more than that needs repeated
    // calls.
    if (bytesToSkip < charsToSkip) {
      charsToSkip = (int) bytesToSkip;
    }
    byte[] temp = new byte[charsToSkip];
    return read(temp);
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public long getTotalIn() {
    return state.totalIn;
  }

  public long getTotalOut() {
    return state.totalOut;
  }

  public void close() throws IOException {
    // Closes the wrapped source directly, not through the superclass.
    source.close();
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) '\034');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "Wv\004X\034".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
  }
}
