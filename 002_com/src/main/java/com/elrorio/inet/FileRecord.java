/*
 * Represents the message of type 3, which names a file together with a fetch mode, an access mode
 * and an attribute value. readFrom parses one from a stream in this order: an unsigned request id,
 * the file name, a ProtocolFlags block, and the attributes. The ProtocolFlags block yields both
 * the FetchMode and the AccessMode. writeTo writes the name, the two modes through ProtocolFlags
 * and the attributes in that same order after the superclass output. The fields are immutable and
 * the constructor rejects nulls. accept passes the message to a visitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.AccessMode;
import com.elrorio.inet.fs.FetchMode;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRecord extends Message {

  // 3
  public static final int TYPE = 0x03;

  protected final String fileName;

  protected final FetchMode flags;

  protected final AccessMode accessType;

  protected final Value attrs;

  /**
   * Label strings for toString, built once when the class loads.
   */
  private final static String strings[] = new String[5];

  static {
    strings[0] = decryptString(decodeChars(""));
    strings[1] = decryptString(decodeChars(""));
    strings[2] = decryptString(decodeChars(""));
    strings[3] = decryptString(decodeChars(""));
    strings[4] = decryptString(decodeChars(""));
  }


  public static Message readFrom(InputStream stream) throws IOException {
    // The strict reader is used for the id; a truncated or malformed id fails here, before any
    // other field is read.
    long requestId = UnsignedInt.readUIntStrict(stream);
    String fileName = BytesCodec2.readString(stream);
    ProtocolFlags flags = ProtocolFlags.readFrom(stream);
    Value attrs = Value.read(stream);

    // One flags block gives both constructor arguments: toRequest gives the FetchMode and
    // toSettings gives the AccessMode.
    Message retVal = new FileRecord(fileName, flags.toRequest(), flags.toSettings(), attrs);
    retVal.setRequestId(requestId);
    return retVal;
  }

  public FileRecord(String fileName, FetchMode flags, AccessMode accessType, Value attrs) {
    super(TYPE);
    // Every field is required; a null argument fails the assertion before any field is assigned.
    Assert.notNull(fileName);
    Assert.notNull(flags);
    Assert.notNull(accessType);
    Assert.notNull(attrs);

    this.fileName = fileName;
    this.flags = flags;
    this.accessType = accessType;
    this.attrs = attrs;
  }

  public String getFileName() {
    return fileName;
  }

  public FetchMode getFlags() {
    return flags;
  }

  public AccessMode getAccessType() {
    return accessType;
  }

  public Value getAttrs() {
    return attrs;
  }

  public void writeTo(OutputStream stream) throws IOException {
    super.writeTo(stream);
    BytesCodec2.writeString(fileName, stream);
    // Writes the two modes back as one flags block, the mirror of ProtocolFlags.readFrom in
    // readFrom.
    ProtocolFlags.writeTo(flags, accessType, stream);
    attrs.write(stream);
  }

  public Message accept(MessageVisitor4 visitor) throws IOException {
    Assert.notNull(visitor);
    // Double dispatch: the visitor's overload for FileRecord handles this message and may return a
    // reply message.
    return visitor.visit(this);
  }

  public String toString() {
    StringBuffer retVal = new StringBuffer();
    // Labels are appended in the order 0, 2, 4, 3, 1, so each value follows the label that is
    // placed before it here.
    retVal.append(strings[0]);
    retVal.append(strings[2]).append(fileName);
    retVal.append(strings[4]).append(flags);
    retVal.append(strings[3]).append(accessType);
    retVal.append(strings[1]).append(attrs);
    return retVal.toString();
  }

  private static char[] decodeChars(String s) {
    char c[] = s.toCharArray();
    if (c.length == 1) c[0] ^= 88;
    return c;
  }

  private static String decryptString(char c[]) {
    for (int zZ = 0, zzz = c.length; zZ < zzz; zZ++)
      c[zZ] ^= (char) (((zZ % 5 == 1) ? 54 : (zZ % 5 == 2) ? 118 : (zZ % 5 == 4) ? 88 : (zZ % 5 == 3) ? 91 : 55));
    return new String(c).intern();
  }
}
