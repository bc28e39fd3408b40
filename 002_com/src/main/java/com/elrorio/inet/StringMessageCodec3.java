/*
 * Text codec for MakeDirectoryEvent. write emits the keyword token and then the directory token,
 * and read expects those two tokens in the same order. The command class is loaded by name on
 * first use and cached in a static field of MakeDirectoryEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec3
  implements Codec2
{

  public String getKeyword()
  {
    return strings[2];
  }

  public Class getCommandClass()
  {
    // The class is loaded once from strings[1] and reused after that; the cache is filled without
    // synchronization.
    return MakeDirectoryEvent.cachedClass == null ? (MakeDirectoryEvent.cachedClass = MakeDirectoryEvent.loadClass(strings[1])) : MakeDirectoryEvent.cachedClass;
  }

  public String getDescription()
  {
    return strings[3];
  }

  public boolean isBinary()
  {
    return false;
  }

  public void write(final Command command, final OutputStream outputstream)
  throws IOException
  {
    // Any other command type fails here with a ClassCastException before anything is written.
    final MakeDirectoryEvent messagecommand = (MakeDirectoryEvent)command;
    MessageIO.writeToken(getKeyword(), strings[0], false, false, outputstream);
    // The directory token is written with the last flag true, unlike the keyword, and read matches
    // this by passing true when reading it.
    MessageIO.writeToken(messagecommand.getDirectory(), strings[0], false, true, outputstream);
  }

  public Command read(final Session session, final InputStream inputstream)
  throws IOException
  {
    final String s = MessageIO.readToken(inputstream, false, strings[0]);
    // On a keyword mismatch, ignoring case, this returns null before any attempt to read the
    // directory token.
    if(!s.equalsIgnoreCase(getKeyword()))
      return null;
    final String s1 = MessageIO.readToken(inputstream, true, strings[0]);
    return new MakeDirectoryEvent(session, s1);
  }

  private final static String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String string) {
    final char chars[] = string.toCharArray();
    if (1 == chars.length)
    {
      chars[0] ^= 0x76;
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
          k = 11;
          break;

        case 1:
          k = 72;
          break;

        case 2:
          k = 47;
          break;

        case 3:
          k = 16;
          break;

        default:
          k = 118;
          break;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
