/*
 * Defines message type 14, which holds a path and a Value of attributes, neither of which may be
 * null. readFrom reads a request id, a string and a Value in that order. writeTo writes whatever
 * Message.writeTo emits, then the path and the value. accept passes the entry to the visitor's
 * matching visit overload, and toString joins stored labels with both fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEntry3 extends Message
	implements Visitable2
{
  public static final int TYPE_ID = 14;
  private final String path;
  private final Value attrs;
  private final static String[] strings = {
  		xorDecode(toXorChars("")),
  		xorDecode(toXorChars("")),
  		xorDecode(toXorChars("")),
  };

  public static Message readFrom(InputStream in) throws IOException {
    // The id is read first but set only after construction, because the constructor takes just the
    // name and the attributes.
    long rid = UnsignedInt.readUIntStrict(in);
    String name = BytesCodec2.readString(in);
    Value value = Value.read(in);
    Message m = new FileEntry3(name , value);
    m.setRequestId( rid );
    return m;
  }

  public FileEntry3(String name, Value attrs) {
    // The literal 14 matches TYPE_ID.
    super(14);
    // Rejecting nulls here lets writeTo and toString use both fields without further checks.
    Assert.notNull(name);
    Assert.notNull(attrs);
    this.path = name;
    this.attrs = attrs;
  }

  public String getPath() {
    return this.path;
  }

  public Value getAttrs() {
    return this.attrs;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    BytesCodec2.writeString(this.path, out);
    // Path then attributes, the same order readFrom reads them after the id.
    this.attrs.write(out);
  }

  public Message accept(MessageVisitor4 visitor) throws IOException {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    // Labels are used in the order strings[1], then strings[0] before the path, then strings[2]
    // before the attributes.
    b.append(strings[1]);
    b.append(strings[0] ).append(this.path);
    b.append(strings[2] ).append(this.attrs);
    return b.toString();
  }

  private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 8;
      }
      return chars;
  }

  private static String xorDecode(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          // XORs each char in place with a key chosen by the index mod 5, then interns the result.
          chars[i] ^= (i % 5 == 0 ? 83 : i % 5 == 1 ? 60 : i % 5 == 2 ? 64 : i % 5 == 3 ? 112 : 8);
      }
      return new String(chars).intern();
  }

}
