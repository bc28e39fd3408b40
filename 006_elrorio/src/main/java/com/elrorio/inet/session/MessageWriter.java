/*
 * Writes each message as a big-endian 4-byte length followed by its serialized bytes. Before
 * serializing, write stamps the message with the next id from an IdSequence. The frame is
 * assembled in a shared in-memory buffer and sent in one write, then flushed. All public methods
 * are synchronized, so frames from different threads never interleave in the buffer or on the
 * stream.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.sequence.IdSequence;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes length-prefixed Message objects to an output stream.
 */
public final class MessageWriter {

  private final OutputStream output;
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /**
   * Source of message ids. Each write consumes one id, even when that write later fails.
   */
  private final IdSequence header = new IdSequence();
  private volatile boolean closed = false;



  public MessageWriter(OutputStream output) {
    Assert.notNull(output);

    this.output = output;
  }

  /**
   * Calling close again does nothing. An IOException from the stream is ignored after the flag is
   * set.
   */
  public synchronized void close() {
    if (isClosed())
      return;

    closed = true;

    try {
      output.close();
    } catch (IOException ignore) {
    }
  }

  public synchronized boolean isClosed() {
    return closed;
  }

  public synchronized void write(Message message) throws ErrorBase {
    checkOpen();

    message.setId(header.next());

    try {
      // placeholder for the 4-byte length, filled in below
      UnsignedInt.writeInt(0, buffer);
      // The body goes into the same buffer directly after the four placeholder bytes.
      message.writeTo(buffer);
      byte[] data = buffer.toByteArray();
      // For example, a 300-byte body makes data.length 304, so messageLength is 300 = 0x0000012C
      // and the header bytes become 00 00 01 2C.
      int messageLength = data.length - 4;
      data[0] = (byte) (messageLength >> 24 & 0xFF);
      data[1] = (byte) (messageLength >> 16 & 0xFF);
      data[2] = (byte) (messageLength >> 8 & 0xFF);
      data[3] = (byte) (messageLength & 0xFF);

      output.write(data);
      output.flush();
    } catch (IOException e) {
      throw new  ErrorBase(e.getMessage(), e);
    }
    finally {
      // Clears the buffer on both success and failure, so the next frame does not start with
      // leftover bytes.
      buffer.reset();
    }
  }

  /**
   * Throws IllegalStateException once the writer is closed.
   */
  private void checkOpen() {
    if (isClosed())
      throw new IllegalStateException(message);
  }

  private static final String message =  decode(decodeChars(""));


  /**
   * Only a one-character input is XORed with 0x31.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x31;
    return c;
  }

  /**
   * XORs in place with 0x54, 0x6c, 0x42, 0x04 and 0x31, cycling by index mod 5.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x54);
          break;
        case 1:
          c[i]=(char)(c[i]^0x6c);
          break;
        case 2:
          c[i]=(char)(c[i]^0x42);
          break;
        case 3:
          c[i]=(char)(c[i]^0x4);
          break;
        default:
          c[i]=(char)(c[i]^0x31);
      }
    }
    return new String(c).intern();
  }
}
