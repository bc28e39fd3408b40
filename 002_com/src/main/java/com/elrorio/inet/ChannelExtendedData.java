/*
 * Models one channel extended-data packet with message type 95: a recipient channel number, a data
 * type code and a byte payload. readFrom parses the three fields from a stream in the same order
 * that writeTo emits them after the base Packet header, so the two methods must change together.
 * The two accept overloads hand the packet to either visitor kind, and toString renders the
 * numeric fields using the STRINGS table, which is built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelExtendedData extends Packet implements MessageVisitor2 {

  public static final int MESSAGE_TYPE = 95;

  public static final int DATA_TYPE_STDERR = 1;

  private final long recipientChannel;
  private final long dataTypeCode;
  private final byte[] data;
  /**
   * Built once at class load by passing each literal through decodeChars and then decodeString;
   * toString is the only reader of indices 0 to 2.
   */
  private static final String[] STRINGS = {decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))};

  public static ChannelExtendedData readFrom(InputStream is)
      throws IOException {
    Assert.notNull(is);
    // Java evaluates constructor arguments left to right, so the channel is read first, then the
    // type code, then the payload, matching the order in writeTo.
    return new ChannelExtendedData(
        UnsignedInt.readUIntStrict(is), UnsignedInt.readUIntStrict(is),
        BytesCodec2.readBytes(is));
  }

  public ChannelExtendedData(long recipientChannel, long dataTypeCode, byte[] data) {
    super(MESSAGE_TYPE);
    this.recipientChannel = recipientChannel;
    this.dataTypeCode = dataTypeCode;
    // The array is stored as given, not copied, and getData returns the same array, so later
    // changes made by a caller show through.
    this.data = data;
  }

  public void writeTo(OutputStream os) throws IOException {
    super.writeTo(os);
    UnsignedInt.writeUIntStrict(recipientChannel, os);
    UnsignedInt.writeUIntStrict(dataTypeCode, os);
    BytesCodec2.writeBytes(data, os);
  }

  public long getRecipientChannel() {
    return recipientChannel;
  }

  public long getDataTypeCode() {
    return dataTypeCode;
  }

  public byte[] getData() {
    return data;
  }

  public void accept(MessageVisitor3 visitor) {
    Assert.notNull(visitor);
    // The recipient channel is passed as a separate argument ahead of the packet itself.
    visitor.visit(recipientChannel, this);
  }

  public void accept(PacketVisitor visitor) {
    Assert.notNull(visitor);
    visitor.visit(this);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The payload bytes are left out of the text; only the channel and the type code appear.
    buffer.append(STRINGS[1]);
    buffer.append(STRINGS[0] + recipientChannel);
    buffer.append(STRINGS[2] + dataTypeCode);
    return buffer.toString();
  }

  // Decodes the obfuscated string constants.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input gets this extra XOR before decodeString applies its key cycle;
    // empty and longer inputs pass through unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Keys repeat every five characters by index; for example, index 7 gives 7 % 5 = 2 and uses
      // 23. The result is interned, so equal texts share one instance.
      switch (i % 5) {
        case 0:
          key = 76;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 90;
          break;
        default:
          key = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
