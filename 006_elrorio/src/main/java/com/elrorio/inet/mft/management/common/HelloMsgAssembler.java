/*
 * Serializes HelloMsg as message type 1 with no body. store writes nothing and only checks that
 * the message class is exactly HelloMsg. restore reads nothing and builds the message from the
 * session and id supplied by the caller.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelloMsgAssembler
  implements ManagerMsgAssembler
{
  private static final String TYPE_MISMATCH_MESSAGE = decodeString(toMaskedChars(""));

  public int getMessageType()
  {
    return 1;
  }

  public Class getMessageClass() {
    return HelloMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream stream) throws IOException
  {
    // Compares exact classes, so a subclass of HelloMsg also fails the check; the stream is never
    // touched.
    Assert.areEqual(getMessageClass(), msg.getClass(), TYPE_MISMATCH_MESSAGE);
  }

  public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException
  {
    // Uses createIncoming rather than createOutgoing, so restoring does not request a new id.
    return com.elrorio.inet.mft.management.common.HelloMsg.createIncoming(session, id);
  }

  private static char[] toMaskedChars(String input) {
    char[] chars = input.toCharArray();
    // XORs the character with 8 only for a one-character input.
    if (chars.length == 1) chars[0] = (char) (chars[0] ^ 8);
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
          keyChar = 13;
          break;
        case 1:
          keyChar = 85;
          break;
        case 2:
          keyChar = 5;
          break;
        case 3:
          keyChar = 108;
          break;
        default:
          keyChar = 8;
      }

      chars[sPos] = (char) (curChar ^ keyChar);
    }
    return (new String(chars)).intern();
  }
}
