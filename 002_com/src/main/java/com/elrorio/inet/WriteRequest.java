/*
 * Represents a write message of type 6 that carries a handle, an offset and the bytes to store
 * there. readFrom reads a request id, then the handle, offset and data, and stores the id through
 * setRequestId. writeTo writes the base Message output and then the same three fields. Visitors
 * receive the message through accept, and toString prints the handle and offset but not the data.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WriteRequest extends Message {
  public static final int WRITE_TYPE = 6;

  private final byte[] handle;
  private final long offset;
  private final byte[] data;
  private static final String[] STRINGS = {decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public static Message readFrom(InputStream is) throws IOException {
    // The leading unsigned value is the request id; it is applied after construction because the
    // constructor takes no id.
    long reserved = UnsignedInt.readUIntStrict(is);
    Message message =
        new WriteRequest(
            BytesCodec2.readBytes(is), LongCodec.readLong(is), BytesCodec2.readBytes(is));
    message.setRequestId(reserved);
    return message;
  }

  public WriteRequest(byte[] writer, long offset, byte[] data) {
    super(WRITE_TYPE);
    // Both arrays must be non-null. The offset is not range-checked, and neither array is copied,
    // so getHandle and getData expose the stored arrays.
    Assert.notNull(writer);
    Assert.notNull(data);
    this.handle = writer;
    this.offset = offset;
    this.data = data;
  }

  public byte[] getHandle() {
    return handle;
  }

  public long getOffset() {
    return offset;
  }

  public byte[] getData() {
    return data;
  }

  public void writeTo(OutputStream os) throws IOException {
    super.writeTo(os);
    BytesCodec2.writeBytes(handle, os);
    LongCodec.writeLong(offset, os);
    BytesCodec2.writeBytes(data, os);
  }

  public Message accept(MessageVisitor4 visitor) throws IOException {
    Assert.notNull(visitor);
    // The visitor's result is passed back, so a visit can produce a reply Message.
    return visitor.visit(this);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(STRINGS[2] + STRINGS[1]);
    // Handle bytes print as signed decimals separated by single spaces; for example, {1, -2, 3}
    // gives "1 -2 3", and an empty handle adds nothing.
    for (int i = 0; i < handle.length; i++) {
      buffer.append(handle[i]);
      if (i < handle.length - 1) buffer.append(' ');
    }
    buffer.append(STRINGS[0]).append(offset);
    return buffer.toString();
  }

  // Decodes the obfuscated string constants.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input is XORed here; other inputs go to decodeString as they are.
    if (chars.length == 1) {
      chars[0] ^= 0x1d;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters; for example, index 8 gives 8 % 5 = 3 and uses 89.
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 42;
          break;
        case 2:
          key = 16;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 29;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
