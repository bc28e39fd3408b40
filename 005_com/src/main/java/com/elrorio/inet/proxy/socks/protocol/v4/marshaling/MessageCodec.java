/*
 * Routes whole messages to the codec registered for them. Reading is driven by the class the
 * caller expects, looked up in entriesByReadingClass. Writing is driven by the runtime class of
 * the message, looked up in entriesByWritingClass, where several classes may map to one entry.
 * write encodes into a memory buffer first and only then copies it to the real stream and flushes,
 * so a codec that throws partway leaves nothing half-written on the output.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MessageCodec
{
  /**
   * Filled by set; a later entry for the same class replaces the earlier one.
   */
  private final Map<Class, Entry> entriesByReadingClass = new HashMap();
  private final Map<Class, Entry> entriesByWritingClass = new HashMap();
  /**
   * Format strings for lookup failures, each formatted with the class concerned: index 0 for
   * reading, 1 for writing.
   */
  private static final String[] MESSAGES;

  // decodes the message formats
  static {
    String[] decoded = new String[2];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u001e';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 7) {
          case 0:
            key = 113;
            break;
          case 1:
            key = 63;
            break;
          case 2:
            key = 47;
            break;
          case 3:
            key = 9;
            break;
          case 4:
            key = 80;
            break;
          case 5:
            key = 50;
            break;
          default:
            key = 50;
            break;
        }
        chars[i] = (char) (chars[i] ^ (37 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) >= dataLength) {
        break;
      }
      chunkLength = data.charAt(offset);
    }
    MESSAGES = decoded;
  }

  public MessageCodec(Entry... entries)
  {
    set(entries);
  }

  public MessageCodec set(Entry... entries)
  {
    for (Entry entry : entries) {
      this.entriesByReadingClass.put(entry.readingMessageClass, entry);
      // Every writing class of the entry points to that same entry, so one codec, such as a
      // CommandRequestCodec, can serve several message types.
      for (Class writingClass : entry.writingMessageClasses) {
        this.entriesByWritingClass.put(writingClass, entry);
      }
    }
    return this;
  }

  public Message read(Class messageClass, InputStream input)
    throws IOException
  {
    Entry entry = entryForReadingClass(messageClass);
    // The caller must already know which class comes next, because the codec is chosen without
    // inspecting the stream.
    return entry.codec.read(input);
  }

  public void write(Message message, OutputStream output)
    throws IOException
  {
    Entry entry = entryForMessage(message);
    // Buffering here means the whole message reaches output in a single write call, followed by a
    // flush.
    GrowableByteArrayOutputStream temp = new GrowableByteArrayOutputStream();
    entry.codec.write(message, temp);
    output.write(temp.getBuffer(), 0, temp.size());
    output.flush();
  }

  private Entry entryForReadingClass(Class messageClass)
    throws IOException
  {
    int state = Entry.stateCode();
    Entry entry = this.entriesByReadingClass.get(messageClass);
    if (state == 0) {
      return entry;
    }
    if (entry != null) {
      return entry;
    }
    throw new IOException(String.format(MESSAGES[0], messageClass));
  }

  private Entry entryForMessage(Message message)
  {
    int state = Entry.getState();
    Entry entry = this.entriesByWritingClass.get(message.getClass());
    if (state != 0) {
      return entry;
    }
    if (entry != null) {
      return entry;
    }
    throw new IllegalArgumentException(String.format(MESSAGES[1], message.getClass()));
  }

  /**
   * Pairs the class a codec reads as with that codec and with the runtime classes that messages
   * may be written from.
   */
  public static class Entry
  {
    public final Class readingMessageClass;
    public final StreamCodec<Message> codec;
    /**
     * The array is kept as passed, not copied. Later changes to it show up in toString but not in
     * maps that set has already filled.
     */
    public final Class[] writingMessageClasses;
    private static int state = 0;
    /**
     * Labels placed before each field in toString.
     */
    private static final String[] LABELS;

    // decodes the toString labels
    static {
      String[] decoded = new String[3];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u001b';
      int offset = -1;
      while (true) {
        offset++;
        char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          int key;
          switch (i % 7) {
            case 0:
              key = 116;
              break;
            case 1:
              key = 31;
              break;
            case 2:
              key = 105;
              break;
            case 3:
              key = 71;
              break;
            case 4:
              key = 5;
              break;
            case 5:
              key = 124;
              break;
            default:
              key = 1;
              break;
          }
          chars[i] = (char) (chars[i] ^ (85 ^ key));
        }
        decoded[count++] = new String(chars).intern();
        if ((offset += chunkLength) >= dataLength) {
          break;
        }
        chunkLength = data.charAt(offset);
      }
      LABELS = decoded;
    }

    public Entry(Class readingMessageClass, StreamCodec<Message> codec, Class... writingMessageClasses)
    {
      ArgChecks.checkNotNull(readingMessageClass);
      this.readingMessageClass = readingMessageClass;
      ArgChecks.checkNotNull(codec);
      this.codec = codec;
      ArgChecks.checkNotNull(writingMessageClasses);
      this.writingMessageClasses = writingMessageClasses;
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append(LABELS[0]).append(this.readingMessageClass);
      sb.append(LABELS[1]).append(this.codec);
      sb.append(LABELS[2]).append(Arrays.toString(this.writingMessageClasses));
      sb.append('}');
      return sb.toString();
    }

    public static void setState(int state)
    {
      Entry.state = state;
    }

    public static int getState() {
      return state;
    }

    public static int stateCode() {
      return getState() == 0 ? 86 : 0;
    }
  }
}
