/*
 * Text codec for a command that takes no arguments. Writing emits only the keyword token, and
 * reading takes one token and builds a NoArgCommand2 for the session when that token matches the
 * keyword. The command class is resolved by name on first use and cached in a static field of
 * NoArgCommand2, and write checks commands against that class.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec
  implements Codec2
{

  public String getKeyword()
  {
    return strings[2];
  }

  public Class getCommandClass()
  {
    // On the first call, this loads the class named by strings[0] and stores it; later calls
    // return the stored value. There is no synchronization, so concurrent first calls may each
    // perform the load.
    return NoArgCommand2.cachedClass == null ? (NoArgCommand2.cachedClass = NoArgCommand2.loadClass(strings[0])) : NoArgCommand2.cachedClass;
  }

  public String getDescription()
  {
    return strings[1];
  }

  public boolean isBinary()
  {
    return false;
  }

  public void write(final Command command, final OutputStream outputstream)
  throws IOException
  {
    // The check requires the exact class, so an instance of a subclass fails it.
    Assert.areEqual(command.getClass(), getCommandClass(), strings[4]);
    // Writes only the keyword, passing strings[3] and both flags false.
    MessageIO.writeToken(getKeyword(), strings[3], false, false, outputstream);
  }

  public Command read(final Session session, final InputStream inputstream)
  throws IOException
  {
    final String s = MessageIO.readToken(inputstream, false, strings[3]);
    // The match ignores case, and a mismatch returns null instead of throwing.
    if(!s.equalsIgnoreCase(getKeyword()))
      return null;
    return new NoArgCommand2(session);
  }

  private final static String[] strings = {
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
      chars[0] ^= 0x4c;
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
          k = 44;
          break;

        case 1:
          k = 79;
          break;

        case 2:
          k = 46;
          break;

        case 3:
          k = 81;
          break;

        default:
          k = 76;
          break;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
