/*
 * Session event carrying two non-null strings, with a shorter constructor that sets the first to
 * "". It reports a fixed name and a parameter text that joins both values with fixed labels, and
 * it dispatches itself to a NamedPairListener.
 */
package com.elrorio.inet;

import com.elrorio.inet.s.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedPairEvent extends SessionEvent {

  private final String value;
  private final String secondValue;

  /**
   * secondValue comes before value in the argument list.
   */
  public NamedPairEvent(Session session, String secondValue, String value) {
    super(session);
    Assert.notNull(value);
    this.value = value;
    Assert.notNull(secondValue);
    this.secondValue = secondValue;
  }

  public NamedPairEvent(Session session, String secondValue) {
    this(session, secondValue, "");
  }

  public String getValue() {
    return value;
  }

  public String getSecondValue() {
    return secondValue;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // For example, value "a" and secondValue "b" give strings[1] + "a" + strings[2] + "b".
    StringBuffer buf = new StringBuffer();
    buf.append(strings[1]);
    buf.append(value);
    buf.append(strings[2]);
    buf.append(secondValue);

    return buf.toString();
  }

  /**
   * The handler must be a NamedPairListener, or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((NamedPairListener) handler).handle(this);
  }

  private static char[] prepare(String s) {
    char[] cs = s.toCharArray();
    // Only single-character input is changed here.
    if (cs.length == 1) {
      cs[0] ^= 0x60;
    }
    return cs;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(char[] cs) {
    // The key depends on the position modulo 5.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 27;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 15;
          break;
        case 3:
          key = 121;
          break;
        default:
          key = 96;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  /**
   * Index 0 is the event name, and indexes 1 and 2 are the labels that precede value and
   * secondValue.
   */
  private static final String[] strings = {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare(""))
  };

}
