/*
 * An immutable session event that carries a single long. accept passes it to a LongEventHandler,
 * and getParametersString joins two fixed labels with the inherited id and the value.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongEvent extends SessionEvent {

  private final long value;

  public LongEvent(Session session, long value) {
    super(session);
    this.value = value;
  }

  public long getValue() {
    return value;
  }

  public String getName() {
    return strings[2];
  }

  /**
   * The cast throws ClassCastException if the handler is not a LongEventHandler.
   */
  protected void accept(EventHandler handler) {
    ((LongEventHandler) handler).handle(this);
  }

  public String getParametersString() {
    // The long is added in decimal, so -42 appears as "-42".
    return strings[0] + id + strings[1] + value;
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) 'R');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "-j\025\tR".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
  }
}
