/*
 * Session event carrying one name checked by Assert.isValidString. It reports a fixed event name,
 * builds its parameter text as a fixed label followed by the name, and dispatches itself to a
 * DomainStopListener.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.common.DomainStopListener;

import com.elrorio.inet.s.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedStringEvent extends SessionEvent {

  private final String name;

  public NamedStringEvent(Session session, String name) {
    super(session);
    Assert.isValidString(name);
    this.name = name;
  }

  public String getValue() {
    return name;
  }

  public String getName() {
    return strings[1];
  }

  /**
   * Produces strings[0] followed by the stored name.
   */
  public String getParametersString() {
    StringBuffer buf = new StringBuffer();
    buf.append(strings[0]);
    buf.append(name);

    return buf.toString();
  }

  /**
   * The handler must be a DomainStopListener, or the cast throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((DomainStopListener) handler).handle(this);
  }

  private static char[] prepare(String s) {
    char[] cs = s.toCharArray();
    // Only single-character input is changed here.
    if (cs.length == 1) {
      cs[0] ^= 7;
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
          key = 113;
          break;
        case 1:
          key = 4;
          break;
        case 2:
          key = 60;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 7;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  /**
   * Index 0 is the parameter label and index 1 is the event name.
   */
  private static final String[] strings = {
    decode(prepare("")),
    decode(prepare(""))
  };

}
