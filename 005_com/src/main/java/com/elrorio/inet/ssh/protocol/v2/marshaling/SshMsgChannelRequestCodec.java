/*
 * Marshals the body of a channel request and dispatches on the request type string to a per-type
 * RequestCodec. Registered entries fill a map by type string for reading and a map by exact
 * message class for writing. read decodes recipient channel, request type and the want-reply flag,
 * then lets the type's codec read the rest. On any failure it keeps the remaining bytes as an
 * unknown request. write writes the same three fields and then the codec's tail.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SshMsgChannelRequestCodec implements StreamCodec<Message> {

  /**
   * Keyed by request type; registering the same type again replaces the earlier entry.
   */
  private final Map<String,Entry> entriesByType = new HashMap<String,Entry>();
  /**
   * Keyed by exact runtime class; subclasses need their own listing.
   */
  private final Map<Class,Entry> entriesByClass = new HashMap<Class,Entry>();
  /**
   * Strings for toString and the two lookup exceptions, filled once by the static block.
   */
  private static final String[] MESSAGES;

  static {
    String[] decoded = new String[4];
    int[] mask = {47, 99, 45, 105, 85, 67, 113};
    int count = unpack("", '\u0011', 100, mask, decoded, 0);
    unpack("", '*', 60, mask, decoded, count);
    MESSAGES = decoded;
  }

  public SshMsgChannelRequestCodec(Entry... entries) {
    set(entries);
  }

  /**
   * Adds to both maps without clearing them and returns this for chaining.
   */
  public SshMsgChannelRequestCodec set(Entry... entries) {
    for (Entry entry : entries) {
      entriesByType.put(entry.requestType, entry);
      for (Class c : entry.messageClasses) {
        entriesByClass.put(c, entry);
      }
    }
    return this;
  }

  @Override
  public Message read(InputStream stream) throws IOException {
    int recipientChannel = Uint32Codec.readValue(stream);
    String requestType = StringCodec.readUsAsciiValue(stream);
    // wantReply is decoded before dispatch, so the fallback message keeps it as well.
    boolean wantReply = BooleanCodec.readBoolean(stream);

    // Catches every exception, both the unregistered-type error and failures inside the request
    // codec.
    try {
      return entryForType(requestType)
        .codec.read(stream, recipientChannel, wantReply);
    } catch (Exception e) {
      // Holds only the bytes still unread when the exception was thrown.
      byte[] data = IoUtils.toByteArray(stream);
      return new SshMsgChannelRequestUnknown(recipientChannel, requestType, wantReply, data);
    }
  }

  @Override
  public void write(Message message, OutputStream stream) throws IOException {
    SshMsgChannelRequest channelRequest = (SshMsgChannelRequest)message;
    // Looked up before output, so an unregistered class throws with nothing written. The type
    // string written below comes from the entry.
    Entry entry = entryFor(channelRequest);
    Uint32Codec.writeValue(channelRequest.recipientChannel, stream);
    StringCodec.writeUsAsciiValue(entry.requestType, stream);
    BooleanCodec.writeBoolean(channelRequest.wantReply, stream);

    entry.codec.write(channelRequest, stream);
  }

  @Override
  public String toString() {
    return MESSAGES[2] + entriesByType +
      MESSAGES[0] + entriesByClass +
      '}';
  }

  /**
   * Used only by read, which turns its exception into the unknown-message fallback.
   */
  private Entry entryForType(String channelType) {
    Entry entry = entriesByType.get(channelType);
    if (entry == null) {
      throw new IllegalArgumentException(MESSAGES[1] + channelType);
    }
    return entry;
  }

  /**
   * Used only by write, where its exception reaches the caller.
   */
  private Entry entryFor(SshMsgChannelRequest channelOpen) {
    Entry entry = entriesByClass.get(channelOpen.getClass());
    if (entry == null) {
      throw new IllegalArgumentException(MESSAGES[3] + channelOpen.getClass());
    }
    return entry;
  }

  // Decodes the length-prefixed, XOR-masked segments of packed into target from index count on; returns the next free index.
  private static int unpack(String packed, int firstLength, int key, int[] mask, String[] target, int count) {
    int length = firstLength;
    int pos = 0;
    while (true) {
      char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
      }
      target[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      length = packed.charAt(pos);
      pos++;
    }
  }




  /**
   * read gets the three common fields already decoded. write is expected to emit only the
   * type-specific data after them.
   */
  public static interface RequestCodec {
    SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException;
    void write(SshMsgChannelRequest channelRequest, OutputStream stream) throws IOException;
  }



  /**
   * Ties one request type and codec to one or more message classes; with no classes, the entry is
   * usable only for reading.
   */
  public static class Entry {

    public final String requestType;
    public final RequestCodec codec;
    public final Class[] messageClasses;
    private static final String[] LABELS;

    static {
      String[] decoded = new String[3];
      unpack("", '\b', 78, new int[] {85, 64, 122, 43, 103, 60, 55}, decoded, 0);
      LABELS = decoded;
    }

    public Entry(String requestType, RequestCodec codec, Class... messageClasses) {
      ArgChecks.checkNotNull((Object) requestType);
      this.requestType = requestType;
      ArgChecks.checkNotNull(codec);
      this.codec = codec;
      ArgChecks.checkNotNull(messageClasses);
      this.messageClasses = messageClasses;
    }

    @Override
    public String toString() {
      return LABELS[1] + requestType + '\'' +
        LABELS[0] + codec +
        LABELS[2] + Arrays.toString(messageClasses) +
        '}';
    }
  }

}
