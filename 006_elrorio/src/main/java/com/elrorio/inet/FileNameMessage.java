package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message carrying a file name.
 */
public class FileNameMessage extends Message {

  public static final int TYPE_ID = 13;
  private static final String label = xorDecode(toXorChars(""));

  // -------------------------------------------------------------------------
  // Static Methods
  // -------------------------------------------------------------------------

  /**
   * Read a FileNameMessage from an input stream.
   *
   * @param in the input stream to read from
   * @return the read message
   * @throws IOException if an I/O problem occurs
   */
  public static Message readFrom(InputStream in) throws IOException {
    long id = LongIO.readUIntStrict(in);
    String path = BytesCodec2.readString(in);
    return new FileNameMessage(id, path);
  }


  // -------------------------------------------------------------------------
  // Instance Data
  // -------------------------------------------------------------------------

  private final String fileName;

  /**
   * Create a new message with the given id.
   *
   * @param id       the message id
   * @param fileName the file name
   */
  private FileNameMessage(long id, String fileName) {
    this(fileName);
    this.setId(id);
  }

  /**
   * Create a new message.
   *
   * @param fileName the file name
   */
  public FileNameMessage(String fileName) {
    super(TYPE_ID);
    Assert.notNull(fileName);
    this.fileName = fileName;
  }

  /**
   * Get the file name of this message.
   */
  public String getFileName() {
    return fileName;
  }


  // -------------------------------------------------------------------------
  // Message
  // -------------------------------------------------------------------------

  /**
   * Write this message into an output stream.
   */
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    BytesCodec2.writeString(fileName, out);
  }


  // -------------------------------------------------------------------------
  // Visitable
  // -------------------------------------------------------------------------

  public Message accept(Visitor visitor) throws IOException {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }


  // -------------------------------------------------------------------------
  // Object
  // -------------------------------------------------------------------------

  /**
   * Return a String representation of this FileNameMessage
   */
  public String toString() {
    return new StringBuffer()
        .append(label)
        .append(fileName)
        .toString();
  }
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xf;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x4f;
          break;
        case 1:
          key = 0xb;
          break;
        case 2:
          key = 0x7d;
          break;
        case 3:
          key = 0x73;
          break;
        default:
          key = 0xf;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
