/*
 * Command that carries a raw byte array along with the session and id passed to the superclass,
 * and dispatches itself to a ByteArrayCommandHandler. Its parameter string shows the id and the
 * bytes in hex.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ByteArrayCommand extends AbstractCommand
{

  private final byte[] data;

  public ByteArrayCommand(final Session session, final long id, final byte data[])
  {
    super(session, id);
    Assert.notNull(data);
    // The array is stored as passed, not copied, and getData returns that same array, so changes
    // made by either side show through.
    this.data = data;
  }

  public byte[] getData()
  {
    return data;
  }

  public String getName()
  {
    return strings[0];
  }

  public String getParametersString()
  {
    // Builds the text in this order: strings[2], the id, strings[1], then the hex form of data
    // produced by HexFormat.
    return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(new HexFormat().format(data)).toString();
  }

  /**
   * The cast throws ClassCastException if the handler is not a ByteArrayCommandHandler.
   */
  protected void accept(final EventHandler eventhandler)
  {
    ((ByteArrayCommandHandler) eventhandler).handle(this);
  }

  private final static String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String string) {
    final char chars[] = string.toCharArray();
    if (1 == chars.length)
    {
      chars[0] ^= 0x3c;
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
          k = 16;
          break;

        case 1:
          k = 96;
          break;

        case 2:
          k = 118;
          break;

        case 3:
          k = 79;
          break;

        default:
          k = 60;
          break;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
