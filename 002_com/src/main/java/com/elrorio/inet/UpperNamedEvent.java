/*
 * Session event holding a validated first value, stored upper-cased, and a non-null second value.
 * It reports a fixed event name, joins both values with fixed labels for its parameter text, and
 * dispatches itself to an UpperNamedListener.
 */
package com.elrorio.inet;

import com.elrorio.inet.s.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperNamedEvent extends SessionEvent {

  public static final String FLAG_B = "";
  public static final String FLAG_C = "";
  public static final String FLAG_D = "";
  public static final String FLAG_E = "";

  private final String upperValue;
  private final String secondValue;

  public UpperNamedEvent(Session session, String value, String secondValue) {
    super(session);
    Assert.isValidString(value);
    // Uses the default locale of String.toUpperCase(), so "abc" is stored as "ABC" and the
    // original case is lost.
    this.upperValue = value.toUpperCase();
    Assert.notNull(secondValue);
    this.secondValue = secondValue;
  }

  public String getUpperValue() {
    return upperValue;
  }

  public String getSecondValue() {
    return secondValue;
  }

  public String getName() {
    return strings[2];
  }

  public String getParametersString() {
    // For example, "ABC" and "x" give strings[1] + "ABC" + strings[0] + "x".
    StringBuffer buf = new StringBuffer();
    buf.append(strings[1]);
    buf.append(upperValue);
    buf.append(strings[0]);
    buf.append(secondValue);

    return buf.toString();
  }

  /**
   * The handler must be an UpperNamedListener, or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((UpperNamedListener) handler).handle(this);
  }

  private static char[] prepare(String s) {
    char[] cs = s.toCharArray();
    // Only single-character input is changed here.
    if (cs.length == 1) {
      cs[0] ^= 0x55;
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
          key = 31;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 85;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  /**
   * Index 2 is the event name; indexes 1 and 0 are the labels that precede the upper-cased value
   * and the second value.
   */
  private static final String[] strings = {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare(""))
  };

}
