/*
 * A packet of type 82 with no body. readFrom only checks that the stream is non-null and consumes
 * nothing, writeTo emits only what the base Packet writes, and toString returns a fixed label.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PingMessage
  extends Packet {
  public static PingMessage readFrom(InputStream in)
  {
    Assert.notNull(in);
    return new PingMessage();
  }
  
  /**
   * The same value as the literal passed to super in the constructor, so the two must change
   * together.
   */
  public static final int typeId = 82;
  
  public PingMessage()
  {
    super(82);
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    super.writeTo(out);
  }
  
  public void accept(MessageVisitor3 visitor)
  {
    Assert.notNull(visitor);
    visitor.visit(this);
  }
  
  private static final String label = decode(prepare(""));
  
  public String toString()
  {
    return label;
  }
  
  /**
   * XORs the char of a one-character input with a fixed constant. Other lengths pass through
   * unchanged.
   */
  private static char[] prepare(String s)
  {
    char[] ac = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x1C;
    }
    return ac;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ ")d\030D\034".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
}
