/*
 * Codec with type id 1 that handles IndexedMessage commands. write sends the message's count as an
 * unsigned integer through LongIO. read decodes one such integer and builds a new IndexedMessage
 * bound to the given session. getClasses reports the single command class, loaded by name and
 * cached.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongCodec implements ProtocolCodecType {
  static Class cachedClass;
  private static final String strings = decode(toXorChars(""));

  public int getTypeId() {
    return 1;
  }

  public Class[] getClasses() {
    return new Class[]{
      ((cachedClass == null) ? (cachedClass = loadClass(strings)) : cachedClass)
    };
  }

  public void write(Command command,
                          OutputStream out) throws IOException {
    // Throws ClassCastException for any command that is not an IndexedMessage. The int count is
    // widened to long for LongIO.
    long v = (long) ((IndexedMessage) command).getCount();
    LongIO.writeUInt(v, out);
  }

  public AbstractCommand read(Session serializer,
                                    InputStream in) throws IOException {
    long v = LongIO.readUInt(in);
    // The cast to int keeps only the low 32 bits of the value read.
    return new IndexedMessage(serializer, (int) v);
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
      b[0] ^= 63;
    }
    return b;
  }

  private static String decode(char[] b) {
    for (int i = 0, len = b.length; i < len; i++) {
      b[i] ^= (i % 5) == 0 ? 104 : (i % 5) == 1 ? 1 : (i % 5) == 2 ? 43 : (i % 5) == 3 ? 20 : 63;
    }
    return (new String(b)).intern();
  }
}
