/*
 * Models the SSH channel request message, number 98: readFrom parses the recipient channel,
 * request type, want-reply flag and trailing request-specific bytes, and writeTo emits the same
 * fields in the same order after the base message output. Visitors receive it through the two
 * accept methods, the channel visitor together with its recipient channel.
 */
package com.elrorio.inet;


import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelRequestMessage extends BaseMessage {

  
  public static final int SSH_MSG_CHANNEL_REQUEST = 98;
  
  private static final String[] labels = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  
  /**
   * Reading starts at the recipient channel field, so anything before it in the stream must
   * already be consumed. The request type is decoded with the charset named by labels[0], the same
   * one writeTo encodes with.
   */
  public static ChannelRequestMessage readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    
    long recipientChannel = LongIO.readUIntStrict(in);
    String requestType = new String(BytesCodec2.read(in), labels[0]);
    boolean wantReply = BooleanIO.readFlag(in);
    // The trailing data has no length field, so its size comes from in.available(); the whole
    // remainder is read only when the stream reports all remaining bytes, as a
    // ByteArrayInputStream over one message does.
    byte[] data = new byte[in.available()];
    IOTools.read(data, in);
    
    return new ChannelRequestMessage(recipientChannel, requestType, wantReply, data);
  }

  
  private final long recipientChannel;
  private final String requestType;
  private final boolean wantReply;
  private final byte[] data;

  
  public ChannelRequestMessage(long recipientChannel, 
                               String requestType,
                               boolean wantReply,
                               byte[] data) {
    super(SSH_MSG_CHANNEL_REQUEST);
    
    this.recipientChannel = recipientChannel;
    this.requestType = requestType;
    this.wantReply = wantReply;
    this.data = data;
  }
  
  
  /**
   * Uses an empty data array, so writeTo adds nothing after the flag.
   */
  public ChannelRequestMessage(long recipientChannel, 
                               String requestType,
                               boolean wantReply) {
    this(recipientChannel, requestType, wantReply, new byte[0]);
  }

  
  /**
   * Data goes out last and without a length prefix, matching readFrom, which treats everything
   * after the flag as data.
   */
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    
    LongIO.writeUIntStrict(recipientChannel, out);
    BytesCodec2.write(requestType.getBytes(labels[0]), out);
    BooleanIO.writeFlag(wantReply, out);
    out.write(data);
  }

  
  public long getRecipientChannel() {
    return recipientChannel;
  }
  
  
  public String getRequestType() {
    return requestType;
  }
  
  
  public boolean wantReply() {
    return wantReply;
  }

  
  /**
   * Returns the stored array itself, so changes made by the caller show in later writeTo output.
   */
  public byte[] getData() {
    return data;
  }

  
  /**
   * The channel visitor receives the recipient channel next to the message.
   */
  public void accept(ChannelVisitor visitor) {
    Assert.notNull(visitor);
    
    visitor.visit(recipientChannel, this);
  }

  
  public void accept(ConnectionVisitor visitor) {
    Assert.notNull(visitor);
    
    visitor.visit(this);
  }

  
  /**
   * Labels are appended in the order 3, 1, 4, 2, ahead of the whole text, the channel, the type
   * and the flag.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(labels[3]);
    buf.append(labels[1]).append(recipientChannel);
    buf.append(labels[4]).append(requestType);
    buf.append(labels[2]).append(wantReply);
    return buf.toString();
  }
  
  private static char[] toXorChars(String stringValue) {
    char[] stringChars = stringValue.toCharArray();
    if (stringChars.length == 1) {
      stringChars[0] ^= 109;
    }
    return stringChars;
  }

  /**
   * Builds the labels once at class load: each character is XORed with a constant chosen by index
   * modulo 5 and the result interned; toXorChars alters only one-character input.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; i < length; ++i) {
      switch (i % 5) {
        case 0: {
          chars[i] ^=15;
          break;
        }
        case 1: {
          chars[i] ^=102;
          break;
        }
        case 2: {
          chars[i] ^=89;
          break;
        }
        case 3: {
          chars[i] ^=7;
          break;
        }
        default: {
          chars[i] ^=109;
        }
      }
    }
    return new String(chars).intern();
  }
}
