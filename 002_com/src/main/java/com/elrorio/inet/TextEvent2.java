/*
 * An immutable command that carries a text string, given directly or taken from a
 * ServiceStartRequest's toString. accept passes it to a TextEvent2Handler, and getParametersString
 * puts a fixed label before the text. The handlerClass field and classForName let code in the
 * package resolve a class by name and cache it.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStartRequest;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class TextEvent2 extends Command {

  private final String text;
  static Class handlerClass;

  public TextEvent2(Session session, String text) {
    super(session);
    // The text is not checked, so it may be null; getParametersString would then show "null".
    this.text = text;
  }

  public TextEvent2(Session session, ServiceStartRequest request) {
    // A null request throws NullPointerException from toString.
    this(session, request.toString());
  }

  public String getText() {
    return text;
  }

  public String getName() {
    return strings[1];
  }

  /**
   * The cast throws ClassCastException if the handler is not a TextEvent2Handler.
   */
  protected void accept(EventHandler handler) {
    ((TextEvent2Handler) handler).handle(this);
  }

  public String getParametersString() {
    return strings[0] + text;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError and keeps it
      // as the cause, so callers need no try block.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) '\n');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "[\025N@\n".charAt(i % 5));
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
