/*
 * An immutable command that carries text, which Assert.isValidString checks in the constructor
 * before it is stored. accept passes the event to a ValidatedTextEventHandler, and
 * getParametersString puts a fixed label before the text. handlerClass and classForName let code
 * in the package resolve a class by name and cache it.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedTextEvent extends Command {

  private final String text;
  static Class handlerClass;

  public ValidatedTextEvent(Session session, String text) {
    super(session);

    // The check runs before the assignment, so a rejected string never becomes the event's text.
    Assert.isValidString(text);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public String getName() {
    return strings[0];
  }

  /**
   * The cast throws ClassCastException if the handler is not a ValidatedTextEventHandler.
   */
  protected void accept(EventHandler handler) {
    ((ValidatedTextEventHandler) handler).handle(this);
  }

  public String getParametersString() {
    return strings[1] + text;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // Turns a missing class into an unchecked error and keeps the original exception as its
      // cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) 'k');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "X(V~k".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
  }
}
