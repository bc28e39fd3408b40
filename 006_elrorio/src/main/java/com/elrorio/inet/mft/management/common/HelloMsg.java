/*
 * Represents the hello message, which carries nothing beyond its session and id. createIncoming
 * wraps an id read from the peer, while createOutgoing first obtains a fresh id by firing a
 * GetIdRequest on the session. accept is empty, so handlers passed to it get no callback.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg
{
  private static final String NAME = decodeString(toMaskedChars(""));

  public static HelloMsg createIncoming(Session session, long id)
  {
    return new HelloMsg(session, id);
  }

  public static HelloMsg createOutgoing(Session session) {
    // fire must run the id handlers before getId reads the value, so these calls cannot be
    // reordered.
    long id = new GetIdRequest(session).fire().getId();
    return new HelloMsg(session, id);
  }

  public HelloMsg(Session session, long id) {
    super(session, id);
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    // Empty because the message has no fields of its own.
    return "";
  }

  protected void accept(EventHandler handler)
  {
  }

  private static char[] toMaskedChars(String input) {
    char[] chars = input.toCharArray();
    // XORs the character with 0x75 only when the input is exactly one character long.
    if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x75);
    return chars;
  }

  // Reverses the XOR masking of an embedded string.
  private static String decodeString(char[] chars) {
    int sLen = chars.length;
    for (int sPos = 0; sLen > sPos; sPos++) {
      char curChar = chars[sPos];
      final int keyChar;

      switch(sPos % 5) {
        case 0:
          keyChar = 24;
          break;
        case 1:
          keyChar = 3;
          break;
        case 2:
          keyChar = 85;
          break;
        case 3:
          keyChar = 64;
          break;
        default:
          keyChar = 117;
      }

      chars[sPos] = (char) (curChar ^ keyChar);
    }
    return (new String(chars)).intern();
  }
}
