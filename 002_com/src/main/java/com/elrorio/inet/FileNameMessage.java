/*
 * Carries one file name as a message of type 13 that can be read from and written to a byte
 * stream. readFrom parses an unsigned id and then the name. writeTo emits the base header and then
 * the name. accept hands the message to a visitor and returns the visitor's result.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileNameMessage extends Message implements Visitable2 {
  public static final int TYPE_ID = 13;
  private final String fileName;

  public static Message readFrom(InputStream in) throws IOException {
    long id = UnsignedInt.readUIntStrict(in);
    String string = BytesCodec2.readString(in);
    return new FileNameMessage(id, string);
  }

  private FileNameMessage(long id, String fileName) {
    this(fileName);
    // The private constructor reuses the null check of the public one and then stores the id that
    // was parsed from the stream.
    setId(id);
  }

  public FileNameMessage(String fileName) {
    super(13);
    // A null name is rejected here, so getFileName, writeTo and toString never see null.
    Assert.notNull(fileName);
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    BytesCodec2.writeString(fileName, out);
  }

  public Message accept(MessageVisitor4 visitor) throws IOException {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  public String toString() {
    // The name is appended after a fixed prefix constant.
    return new StringBuffer().append(strings).append(fileName).toString();
  }

  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 0x64;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decodeString(char ac[]) {
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 89 : 100 : 34 : 97 : 114 : 41;

    return (new String(ac)).intern();
  }

  private static final String strings = decodeString(decodeChars(""));
}
