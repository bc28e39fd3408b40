/*
 * Encodes and decodes messages of type 4 whose payload is a DualDataRequest: a boolean flag
 * followed by two data fields. writeMessage and readMessage handle the fields in the same order.
 * getMessageClasses reports the single message class this codec serves, which is loaded by name
 * once and cached in messageClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketCodec implements Codec {
  static Class messageClass;
  private static final String className = decodeString(decodeChars(""));

  public int getMessageType() {
    return 4;
  }

  public Class[] getMessageClasses() {
    // The message class is resolved by name on first use.
    return new Class[] {
        messageClass == null ? (messageClass = loadClass(className)) : messageClass };
  }

  public void writeMessage(Command cmd, OutputStream os) throws IOException {
    // The cast throws ClassCastException for any other Command type, so only matching commands may
    // be routed here.
    DualDataRequest req = (DualDataRequest) cmd;
    BooleanWrapper.writeFlag(req.isFlag(), os);
    BytesCodec2.writeData(req.getFirstData(), os);
    BytesCodec2.writeData(req.getSecondData(), os);
  }

  public Command readMessage(Session session, InputStream is)
      throws IOException {
    // Arguments are evaluated left to right, so the flag is read first and the first data before
    // the second, which is the order writeMessage writes them.
    return new DualDataRequest(
        session, BooleanWrapper.readFlag(is), BytesCodec2.readData(is),
        BytesCodec2.readData(is));
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // ClassNotFoundException is rethrown as a NoClassDefFoundError, with the original exception
      // as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // Decodes the obfuscated string constants.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // Only single-character inputs get this extra XOR.
    if (chars.length == 1) {
      chars[0] ^= 0x20;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key index is i % 5; for example, i = 5 wraps back to the first key, 115.
      switch (i % 5) {
        case 0:
          key = 115;
          break;
        case 1:
          key = 57;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 32;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
