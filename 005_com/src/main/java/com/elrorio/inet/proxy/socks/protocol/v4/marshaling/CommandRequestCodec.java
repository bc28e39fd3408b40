/*
 * Frames request messages as a version byte fixed at 4, then a command code byte, then a body
 * whose codec is picked from a table of entries. Entries registered through the constructor or set
 * are indexed by code for reading and by message class for writing, so one Entry serves both
 * directions. read checks the version before it looks at the code and then hands the rest of the
 * stream to the chosen codec. write emits the two header bytes and then delegates the body.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class CommandRequestCodec
  implements StreamCodec<Message>
{
  private static final int VERSION = 4;
  /**
   * Both maps are filled together in set. A later entry with the same code or class replaces the
   * earlier one in that map only, so the two maps can end up pointing at different entries.
   */
  private final Map<Integer, Entry> entriesByCode = new HashMap();
  private final Map<Class, Entry> entriesByClass = new HashMap();
  /**
   * Error-text prefixes, each followed by the offending value: index 0 for an unregistered request
   * class, 1 for a wrong version byte and 2 for an unknown command code.
   */
  private static final String[] MESSAGES;

  // decodes the message texts
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0015';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 88;
            break;
          case 1:
            key = 79;
            break;
          case 2:
            key = 99;
            break;
          case 3:
            key = 97;
            break;
          case 4:
            key = 80;
            break;
          case 5:
            key = 98;
            break;
          default:
            key = 40;
            break;
        }
        chars[i] = (char) (chars[i] ^ (65 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) >= dataLength) {
        break;
      }
      chunkLength = data.charAt(offset);
    }
    MESSAGES = decoded;
  }

  public CommandRequestCodec(Entry... entries)
  {
    set(entries);
  }

  /**
   * Adds or replaces entries and returns this so calls can be chained; with no arguments nothing
   * changes.
   */
  public CommandRequestCodec set(Entry... entries)
  {
    for (Entry entry : entries) {
      this.entriesByCode.put(Integer.valueOf(entry.code), entry);
      this.entriesByClass.put(entry.messageClass, entry);
    }
    return this;
  }

  @Override
  public void write(Message msg, OutputStream output)
    throws IOException
  {
    CommandRequest request = (CommandRequest) msg;
    // The version byte written here is the same value that checkVersion demands on read.
    ByteCodec.writeByte((byte) 4, output);
    Entry entry = entryForRequest(request);
    // Only the low eight bits of the code are written, so a code of 257 goes out as 1.
    ByteCodec.writeByte((byte) entry.code, output);
    entry.codec.write(request, output);
  }

  @Override
  public Message read(InputStream input)
    throws IOException
  {
    // Masking with 0xFF maps the signed byte into 0..255, so the byte 0x84 compares as 132, not
    // -124.
    int version = ByteCodec.readByte(input) & 0xFF;
    int state = MessageCodec.Entry.stateCode();
    checkVersion(version);
    int code = ByteCodec.readByte(input) & 0xFF;
    Entry entry = entryForCode(code);
    // The chosen codec reads only the body, because both header bytes have already been consumed.
    Message message = entry.codec.read(input);
    if (com.elrorio.inet.ssh.protocol.messages.Message.getMarker() == null) {
      MessageCodec.Entry.setState(state + 1);
    }
    return message;
  }

  private Entry entryForCode(int code)
    throws IOException
  {
    int state = MessageCodec.Entry.getState();
    Entry entry = this.entriesByCode.get(Integer.valueOf(code));
    if (state != 0) {
      return entry;
    }
    if (entry != null) {
      return entry;
    }
    throw new IOException(MESSAGES[2] + code);
  }

  private Entry entryForRequest(CommandRequest request)
  {
    int state = MessageCodec.Entry.stateCode();
    Entry entry = this.entriesByClass.get(request.getClass());
    if (state == 0) {
      return entry;
    }
    if (entry != null) {
      return entry;
    }
    throw new IllegalArgumentException(MESSAGES[0] + request.getClass());
  }

  private void checkVersion(int version)
    throws IOException
  {
    // Any other value raises an IOException before the command byte is read, so nothing past the
    // version is consumed.
    if (version != 4) {
      throw new IOException(MESSAGES[1] + version);
    }
  }

  /**
   * Binds one command code to the message class it is written from and to the codec that handles
   * its body.
   */
  public static class Entry
  {
    public final int code;
    public final Class messageClass;
    public final StreamCodec<Message> codec;
    /**
     * Labels placed before the code, the class and the codec in toString.
     */
    private static final String[] LABELS;

    // decodes the toString labels
    static {
      String[] decoded = new String[3];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\b';
      int offset = -1;
      while (true) {
        offset++;
        char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          int key;
          switch (i % 7) {
            case 0:
              key = 14;
              break;
            case 1:
              key = 46;
              break;
            case 2:
              key = 114;
              break;
            case 3:
              key = 12;
              break;
            case 4:
              key = 22;
              break;
            case 5:
              key = 112;
              break;
            default:
              key = 18;
              break;
          }
          chars[i] = (char) (chars[i] ^ (27 ^ key));
        }
        decoded[count++] = new String(chars).intern();
        if ((offset += chunkLength) >= dataLength) {
          break;
        }
        chunkLength = data.charAt(offset);
      }
      LABELS = decoded;
    }

    public Entry(int code, Class messageClass, StreamCodec<Message> codec)
    {
      this.code = code;
      // The class and the codec go through ArgChecks.checkNotNull. The code is not checked, so any
      // int is accepted even though only its low byte reaches the stream.
      ArgChecks.checkNotNull(messageClass);
      this.messageClass = messageClass;
      ArgChecks.checkNotNull(codec);
      this.codec = codec;
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append(LABELS[1]).append(this.code);
      sb.append(LABELS[2]).append(this.messageClass);
      sb.append(LABELS[0]).append(this.codec);
      sb.append('}');
      return sb.toString();
    }
  }
}
