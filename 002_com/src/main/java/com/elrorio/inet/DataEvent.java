/*
 * An immutable session event that carries a byte payload. The String constructor encodes text into
 * bytes using a charset name from the static table, and getDataString decodes with the same entry,
 * so text survives a round trip. accept passes the event to a DataEventHandler, and
 * getParametersString joins fixed labels with the inherited id and the decoded payload.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class DataEvent extends SessionEvent {

  private final byte[] data;

  public DataEvent(Session session, byte[] data) {
    super(session);

    // A null payload is rejected before anything is stored. The array is kept by reference, so
    // later changes made by the caller show through getData.
    Assert.notNull(data);
    this.data = data;
  }

  public DataEvent(Session session, String data) {
    // This uses the same table entry as getDataString, so both directions use one charset.
    this(session, StringTools.encode(data, strings[2]));
  }

  public byte[] getData() {
    return data;
  }

  public String getDataString() {
    return StringTools.decode(data, strings[2]);
  }

  public String getName() {
    return strings[3];
  }

  /**
   * The cast throws ClassCastException if the handler is not a DataEventHandler.
   */
  protected void accept(EventHandler handler) {
    ((DataEventHandler) handler).handle(this);
  }

  public String getParametersString() {
    return strings[1] + id + strings[0] + getDataString();
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) 'e');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      // Each char is XORed with the key char at position i mod 5, so the key repeats every five
      // characters, and the result is interned.
      s[i] = (char) (s[i] ^ "`ow/e".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
  }
}
