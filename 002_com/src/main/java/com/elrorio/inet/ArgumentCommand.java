/*
 * Wraps one argument as a session command. The argument is checked with Assert.isValidString. The
 * command's name and parameter text come from a static string table, and accept dispatches the
 * command to a CommandVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand
  extends Command
{
  private final String argument;
  
  public ArgumentCommand(Session session, String value)
  {
    super(session);
    Assert.isValidString(value);
    argument = value;
  }
  
  public String getArgument()
  {
    return argument;
  }
  
  public String getName()
  {
    return strings[1];
  }
  
  public String getParametersString()
  {
    // The first table entry is joined directly in front of the argument, with no separator added
    // here.
    return strings[0] + argument;
  }
  
  protected void accept(EventHandler handler)
  {
    // The cast throws ClassCastException if the handler is not a CommandVisitor.
    CommandVisitor visitor = (CommandVisitor)handler;
    visitor.visit(this);
  }
  
  /**
   * Wraps ClassNotFoundException as the cause of an unchecked NoClassDefFoundError, so callers
   * need no checked-exception handling.
   */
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
  
  private static final String[] strings = { decode(prepare("")), decode(prepare("")) };
  
  /**
   * Only a one-character input has its char XORed with a fixed constant. Empty or longer inputs
   * pass through unchanged.
   */
  private static char[] prepare(String s)
  {
    char[] ac = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x73;
    }
    return ac;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "w\0301ys".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
}
