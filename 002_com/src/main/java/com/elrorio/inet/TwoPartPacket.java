/*
 * A command carrying a kind code and two byte payloads. String views encode and decode through
 * StringTools with the charset named by table entry 5. The arrays are stored and returned without
 * copying, so callers share them with this object. getParametersString interleaves table labels
 * with id, kind and both decoded payloads, and accept dispatches to a DataPacketVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TwoPartPacket
  extends AbstractCommand
{
  /**
   * Codes 0 to 8 name values for kind. The constructor does not check that a given code lies in
   * this range.
   */
  public static final int CODE_ZERO = 0;
  public static final int CODE_ONE = 1;
  public static final int CODE_TWO = 2;
  public static final int CODE_THREE = 3;
  public static final int CODE_FOUR = 4;
  public static final int CODE_FIVE = 5;
  public static final int CODE_SIX = 6;
  public static final int CODE_SEVEN = 7;
  public static final int CODE_EIGHT = 8;
  private final int kind;
  private final byte[] firstBytes;
  private final byte[] secondBytes;
  
  /**
   * A null payload aborts construction through Assert.notNull.
   */
  public TwoPartPacket(Session session, long sequence, int code, byte[] first, byte[] second)
  {
    super(session, sequence);
    kind = code;
    Assert.notNull(first);
    firstBytes = first;
    Assert.notNull(second);
    secondBytes = second;
  }
  
  /**
   * Encodes with the same charset the getters decode with, so text the charset can represent comes
   * back unchanged.
   */
  public TwoPartPacket(Session session, long sequence, int code, String first, String second)
  {
    this(session, sequence, code, StringTools.encode(first, strings[5]), StringTools.encode(second, strings[5]));
  }
  
  public int getKind()
  {
    return kind;
  }
  
  public byte[] getFirstBytes()
  {
    return firstBytes;
  }
  
  public String getFirstString()
  {
    return StringTools.decode(firstBytes, strings[5]);
  }
  
  public byte[] getSecondBytes()
  {
    return secondBytes;
  }
  
  public String getSecondString()
  {
    return StringTools.decode(secondBytes, strings[5]);
  }
  
  public String getName()
  {
    return strings[0];
  }
  
  public String getParametersString()
  {
    // id is inherited from AbstractCommand. Both payloads are decoded again on every call.
    return strings[1] + id + strings[2] + kind + strings[3] + getFirstString() + strings[4] + getSecondString();
  }
  
  protected void accept(EventHandler handler)
  {
    DataPacketVisitor visitor = (DataPacketVisitor)handler;
    visitor.visit(this);
  }
  
  private static final String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
    decode(prepare("")), decode(prepare("")), decode(prepare("")) };
  
  /**
   * XORs the char of a one-character input with a fixed constant. Other lengths pass through
   * unchanged.
   */
  private static char[] prepare(String s)
  {
    char[] ac = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x45;
    }
    return ac;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "v@R#E".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
}
