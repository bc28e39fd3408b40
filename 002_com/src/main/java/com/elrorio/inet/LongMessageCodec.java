/*
 * Encodes and decodes a command that carries one unsigned integer, under the type code 'a'.
 * writeBody casts the command to LongEvent and writes its value with UnsignedInt. readBody reads
 * the value back and wraps it in a LongEvent for the session. getMessageClasses reports the single
 * handled class, which is loaded by name on first use and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongMessageCodec

        implements Codec {

  static Class cachedClass;

  private final static String strings = decryptString(decodeChars(""));

  public int getTypeCode() {
    return 'a';// 97
  }

  public Class[] getMessageClasses() {
    return new Class[]{(cachedClass == null) ? cachedClass = loadClass(strings)
            : cachedClass};
  }

  public void writeBody(Command command, OutputStream stream)
          throws IOException {

    // Throws ClassCastException for any command other than LongEvent.
    UnsignedInt.writeUInt(((LongEvent) command).getValue(),
            stream);
  }

  public Command readBody(Session session, InputStream stream)
          throws IOException {

    // The value is read into a long, so an unsigned 32-bit value stays non-negative.
    long value = UnsignedInt.readUInt(stream);

    return new LongEvent(session, value

    );
  }

  /**
   * Reports a missing class as NoClassDefFoundError with its cause, and rethrows other throwables
   * without wrapping.
   */
  static Class loadClass(String x) {
    try {
      try {
        return Class.forName(x);
      } catch (ClassNotFoundException qc) {
        throw (NoClassDefFoundError) (new
                NoClassDefFoundError()).initCause(qc);
      }
    } catch (Throwable q) {
      throw sneakyThrow(q);
    }


  }

  private static char[] decodeChars(String y) {
    char z[] = y.toCharArray();
    if (z.length == 1) z[0] ^= 74;
    return z;
  }

  private static String decryptString(char z[]) {
    // XORs each char with a key chosen by index modulo 5, then interns.
    for (int ze = 0, zf = z.length; ze < zf; ze++)
      z[ze] ^= (char) (((ze % 5 == 1) ? 119 : (ze % 5 == 2) ? 34 : (ze % 5 == 4) ? 74 : (ze % 5 == 3) ? 92 : 41));
    return new String(z).intern();
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable q) throws T {
    throw (T) q;
  }

}
