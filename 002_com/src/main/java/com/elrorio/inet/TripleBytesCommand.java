/*
 * Abstract command that holds three non-null byte arrays. Each can be read raw or decoded to a
 * String with one shared charset name, strings[5]. The parameter string joins the id and the three
 * decoded values with separators, and dispatch goes to a TripleBytesCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public abstract class TripleBytesCommand extends BaseCommand
{

  private final byte[] first;
  private final byte[] second;
  private final byte third[];

  protected TripleBytesCommand(final Session session, final byte first[], final byte second[], final byte third[])
  {
    super(session);
    Assert.notNull(first);
    this.first = first;
    Assert.notNull(second);
    this.second = second;
    Assert.notNull(third);
    // The arrays are stored without copying, and the getters return these same instances.
    this.third = third;
  }

  public byte[] getFirst()
  {
    return first;
  }

  public String getFirstString()
  {
    // Decodes again on every call; the result is not cached.
    return StringTools.decode(first, strings[5]);
  }

  public byte[] getSecond()
  {
    return second;
  }

  public String getSecondString()
  {
    return StringTools.decode(second, strings[5]);
  }

  public byte[] getThird()
  {
    return third;
  }

  public String getThirdString()
  {
    return StringTools.decode(third, strings[5]);
  }

  public String getName()
  {
    return strings[4];
  }

  public String getParametersString()
  {
    // Builds the text in this order: strings[2], id, strings[3], first, strings[1], second,
    // strings[0], third.
    return new StringBuffer().append(strings[2]).append(id).append(strings[3]).append(getFirstString()).append(strings[1]).append(getSecondString()).append(strings[0]).append(getThirdString()).toString();
  }

  /**
   * The cast throws ClassCastException if the handler is not a TripleBytesCommandHandler.
   */
  protected void accept(final EventHandler eventhandler)
  {
    ((TripleBytesCommandHandler) eventhandler).handle(this);
  }

  /**
   * Six constants built once at class initialization; index 5 is the charset name used by all
   * three decoders.
   */
  private final static String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String string) {
    final char chars[] = string.toCharArray();
    if (1 == chars.length)
    {
      chars[0] ^= 0x7b;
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
          k = 77;
          break;

        case 1:
          k = 38;
          break;

        case 2:
          k = 122;
          break;

        case 3:
          k = 110;
          break;

        default:
          k = 123;
          break;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
