/*
 * Data block command that describes a span by offset, length and total. It is tagged with a fixed
 * type name whose encoded bytes are shared by every instance, and it dispatches itself to a
 * RangeCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand extends AbstractDataBlock
{

  public static final String typeName = decodeString(decodeChars(""));
  /**
   * Static initializers run top to bottom, so this must stay after typeName, or it would encode a
   * null name. The charset name comes from a second decoded constant.
   */
  public static final byte[] encodedTypeName = StringTools.encode(RangeCommand.typeName, decodeString(decodeChars("")));

  public RangeCommand(final Session session, final long offset, final long length, final long total)
  {
    // Every instance passes the same shared array to the superclass.
    super(session, RangeCommand.encodedTypeName, offset, length, total);
  }

  protected void accept(final EventHandler eventhandler)
  {
    ((RangeCommandHandler) eventhandler).handle(this);
  }

  private static char[] decodeChars(final String s)
  {
    char chars[] = s.toCharArray();
    if (1 == chars.length)
    {
      chars[0] ^= 0xe;
    }
    return chars;
  }

  // Undoes the XOR masking of the string constants
  private static String decodeString(char chars[])
  {
    for (int i = 0; i < chars.length; i++)
    {
      int k = 0;
      switch (i % 5)
      {
        case 0:
          k = 29;
          break;

        case 1:
          k = 42;
          break;

        case 2:
          k = 104;
          break;

        case 3:
          k = 74;
          break;

        default:
          k = 14;
          break;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return (new String(chars)).intern();
  }
}
