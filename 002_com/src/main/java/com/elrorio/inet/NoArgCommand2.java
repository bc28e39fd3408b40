/*
 * A parameterless session command. Its name is a static label, its parameter text is always empty,
 * and accept dispatches it to a NoArgCommandVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand2
  extends Command
{
  public NoArgCommand2(Session session)
  {
    super(session);
  }
  
  public String getName()
  {
    return label;
  }
  
  public String getParametersString()
  {
    return "";
  }
  
  protected void accept(EventHandler handler)
  {
    // Throws ClassCastException if the handler is not a NoArgCommandVisitor.
    NoArgCommandVisitor visitor = (NoArgCommandVisitor)handler;
    visitor.visit(this);
  }
  
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  private static final String label = decode(prepare(""));
  
  /**
   * XORs the char of a one-character input with a fixed constant. Other lengths pass through
   * unchanged.
   */
  private static char[] prepare(String s)
  {
    char[] ac = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x79;
    }
    return ac;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "@8A)y".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
}
