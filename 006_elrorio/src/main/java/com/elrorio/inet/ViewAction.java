/*
 * Codec for a message with type code 0 that carries no payload. write checks the message type and
 * then emits one zero byte. read consumes nothing and hands back one shared NullMessage. The
 * message class is loaded by name on first use and then cached.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ViewAction extends MessageCodec3 {
  private static final byte NULL_TYPE = 0;
  /**
   * A single instance is shared by every read, so callers must not modify it.
   */
  private static final NullMessage instance = new NullMessage();
  static Class cachedClass;
  private static final String strings = decryptString(
                                            toXorChars(""));

  public byte getCode() {
    return NULL_TYPE;
  }

  public Class getMessageClass() {
    return cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass;
  }

  public Message read(InputStream in) {
    // No bytes are taken from the stream, since the message carries no data.
    return instance;
  }

  public void write(Message message, OutputStream out) throws IOException {
    checkType(message);
    // The only byte written is 0, the same value as NULL_TYPE.
    out.write(0);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String a) {
    char[] b = a.toCharArray();
    if (b.length == 1) {
      b[0] ^= 112;
    }
    return b;
  }

  private static String decryptString(char[] b) {
    for (int i = 0, len = b.length; i < len; i++) {
      b[i] ^= (i % 5) == 0 ? 1 : (i % 5) == 1 ? 70 : (i % 5) == 2 ? 86 : (i % 5) == 3 ? 108 : 112;
    }
    return (new String(b)).intern();
  }
}
