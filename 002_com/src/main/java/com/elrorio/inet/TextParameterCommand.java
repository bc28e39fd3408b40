/*
 * Command that carries one text parameter, checked on construction, and dispatches itself to a
 * TextParameterCommandHandler. It also provides a static loadClass helper and a shared cachedClass
 * field for resolving a class by name.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextParameterCommand extends Command {
  
  private final String text;
  
  public TextParameterCommand(final Session session, final String text)
  {
    super(session);
    // The text must pass Assert.isValidString before it is stored.
    Assert.isValidString(text);
    this.text = text;
  }
  
  public String getText()
  {
    return text;
  }
  
  public String getName()
  {
    return strings[1];
  }
  
  public String getParametersString()
  {
    // Puts strings[0] before the text.
    return new StringBuffer().append(strings[0]).append(text).toString();
  }
  
  protected void accept(final EventHandler eventhandler)
  {
    ((TextParameterCommandHandler) eventhandler).handle(this);
  }

  static {
    // The final field declared below is assigned here. Java permits this because the static block
    // only assigns it and does not read it.
    strings = (new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))});
  }

  // Loads a class by name, reporting a missing class as NoClassDefFoundError
  static Class loadClass(final String s) {
    // A ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause. The
    // outer catch rethrows that, or any other throwable, through sneakyThrow, so callers need no
    // throws clause.
    try {
      try {
        return Class.forName(s);
      } catch (final ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (final Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Package-visible and unsynchronized; callers fill it lazily after a loadClass call.
   */
  static Class cachedClass;

  private final static String[] strings;

  private static char[] decodeChars(String string) {
    final char chars[] = string.toCharArray();
    if (1 == chars.length)
    {
      chars[0] ^= 0x42;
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
          k = 19;
          break;

        case 1:
          k = 21;
          break;

        case 2:
          k = 1;
          break;

        case 3:
          k = 114;
          break;

        default:
          k = 66;
          break;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {throw (T)t;}
}
