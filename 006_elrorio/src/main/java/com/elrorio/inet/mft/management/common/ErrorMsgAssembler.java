/*
 * Converts ErrorMsg to and from a byte stream as message type 4. store writes the code and then
 * the message as strings in one fixed encoding. restore reads them back in the same order and
 * builds a new ErrorMsg from the session and id supplied by the caller. The id itself is not
 * written by this class.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler
  implements ManagerMsgAssembler
{
  /**
   * Charset name used for both writing and reading, so both directions treat the text the same
   * way.
   */
  private static final String ENCODING = decodeString(toMaskedChars(""));

  public int getMessageType()
  {
    return 4;
  }

  public Class getMessageClass() {
    return ErrorMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream stream)
    throws IOException
  {
    ErrorMsg emsg = (ErrorMsg)msg;
    BytesCodec2.writeString(emsg.getCode(), ENCODING, stream);
    // Code comes before message here, and restore must read them in that same order.
    BytesCodec2.writeString(emsg.getMessage(), ENCODING, stream);
  }

  public ManagerMsg restore(Session session, long id, InputStream stream)
    throws IOException
  {
    String code = BytesCodec2.readString(stream, ENCODING);
    String message = BytesCodec2.readString(stream, ENCODING);
    // The constructor rejects a null code and turns a null message into the empty string.
    return new ErrorMsg(session, id, code, message);
  }

  private static char[] toMaskedChars(String input) {
    char[] chars = input.toCharArray();
    if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x3d);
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
          keyChar = 82;
          break;
        case 1:
          keyChar = 101;
          break;
        case 2:
          keyChar = 95;
          break;
        case 3:
          keyChar = 47;
          break;
        default:
          keyChar = 61;
      }

      chars[sPos] = (char) (curChar ^ keyChar);
    }
    return (new String(chars)).intern();
  }
}
