package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A request message carrying a name, an instruction, a language tag and
 * a list of text prompts.
 * 
 */
public class PromptRequest extends BaseMessage {

  public static final int TYPE_ID = 60;

  // -------------------------------------------------------------------------
  // Static Methods
  // -------------------------------------------------------------------------

  /**
   * Read a PromptRequest from an input stream.
   * 
   * @param in
   *          The input stream to read from.
   * @return The post-read message.
   * 
   * @throws IOException
   *           If an I/O problem occurs.
   */
  public static PromptRequest readFrom(InputStream in) throws IOException {
    boolean flag = TaggedText.flag;
    Assert.notNull(in);

    String name = new String(BytesCodec2.readBytes(in), strings[6]);

    String instruction = new String(BytesCodec2.readBytes(in), strings[6]);

    String languageTag = new String(BytesCodec2.readBytes(in), strings[7]);

    int count = LongIO.readInt(in);
    if (count < 0) {
      throw new IOException("Invalid prompt count: " + count);
    }
    List promptList = new ArrayList();
    for (int i = 0; i < count; i++) {
      promptList.add(TaggedText.readFrom(in));
      if (flag) {
        break;
      }
    }
    TaggedText[] prompts = (TaggedText[]) promptList.toArray(new TaggedText[promptList.size()]);

    PromptRequest request = new PromptRequest(name, instruction, languageTag, prompts);
    // flips the shared flag when the event flag is set
    if (Event.flag) {
      TaggedText.flag = !flag;
    }
    return request;
  }

  // -------------------------------------------------------------------------
  // Instance Data
  // -------------------------------------------------------------------------

  private final String name;

  private final String instruction;

  private final String languageTag;

  private final TaggedText[] prompts;

  /**
   * Create a new PromptRequest with the given properties.
   * 
   * @param name
   *          The name.
   * @param instruction
   *          The instruction.
   * @param languageTag
   *          The language tag.
   * @param prompts
   *          The text prompts.
   */
  public PromptRequest(String name, String instruction, String languageTag, TaggedText[] prompts) {
    super(TYPE_ID);

    Assert.notNull(name);
    Assert.notNull(instruction);
    Assert.notNull(languageTag);
    Assert.notNull(prompts);

    this.name = name;
    this.instruction = instruction;
    this.languageTag = languageTag;
    this.prompts = (TaggedText[]) prompts.clone();
  }

  // -------------------------------------------------------------------------
  // Instance Methods
  // -------------------------------------------------------------------------

  /**
   * Get the name associated with this request.
   * 
   * @return The name.
   */
  public String getName() {
    return name;
  }

  /**
   * Get the instruction associated with this request.
   * 
   * @return The instruction.
   */
  public String getInstruction() {
    return instruction;
  }

  /**
   * Get the language associated with this request.
   * 
   * @return The language.
   */
  public String getLanguageTag() {
    return languageTag;
  }

  /**
   * Get the prompts associated with this request.
   * 
   * @return The prompts.
   */
  public TaggedText[] getPrompts() {
    return (TaggedText[]) prompts.clone();
  }

  // -------------------------------------------------------------------------
  // Message
  // -------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public void writeTo(OutputStream out) throws IOException {
    boolean flag = TaggedText.flag;
    Assert.notNull(out);

    super.writeTo(out);
    BytesCodec2.writeBytes(name.getBytes(strings[6]), out);
    BytesCodec2.writeBytes(instruction.getBytes(strings[6]), out);
    BytesCodec2.writeBytes(languageTag.getBytes(strings[7]), out);

    LongIO.writeInt(prompts.length, out);
    for (int i = 0, l = prompts.length; i < l; i++) {
      prompts[i].writeTo(out);
      if (flag) {
        break;
      }
    }
  }

  // -------------------------------------------------------------------------
  // Object
  // -------------------------------------------------------------------------

  /**
   * Returns a string representation of this request.
   */
  public String toString() {
    boolean flag = TaggedText.flag;
    StringBuffer buf = new StringBuffer();
    buf.append(strings[0]);
    buf.append(strings[2]).append(name);
    buf.append(strings[5]).append(instruction);
    buf.append(strings[1]).append(languageTag);
    buf.append(strings[4]);
    for (int i = 0, l = prompts.length; i < l; i++) {
      buf.append(prompts[i]);
      if (i < prompts.length - 1) {
        buf.append(strings[3]);
      }
      if (flag) {
        Event.flag = !Event.flag;
        break;
      }
    }
    return buf.toString();
  }

  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x21;
          break;
        case 1:
          key = 0x40;
          break;
        case 2:
          key = 0x5e;
          break;
        case 3:
          key = 0x63;
          break;
        default:
          key = 0x4;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
