/*
 * Encodes and decodes a command that carries only a byte payload, under type id 6. write casts the
 * command to DataEvent and hands its payload to BytesCodec2. read does the reverse: it reads the
 * bytes and wraps them in a new DataEvent bound to the given session. getClasses reports the one
 * command class this codec handles, loading it by name on first use.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayMessageCodec

        implements ProtocolCodecType {

  /**
   * Holds the handled class after its first lookup, so Class.forName runs only while this is still
   * null.
   */
  static Class cachedClass;

  private final static String strings = decryptString(decodeChars(""));

  public int getTypeId() {
    return 6;
  }

  public Class[] getClasses() {
    return new Class[]{(cachedClass == null) ? cachedClass = loadClass(strings)
            : cachedClass};
  }

  public void write(Command command, OutputStream stream)
          throws IOException {

    // The cast throws ClassCastException for any command that is not a DataEvent.
    BytesCodec2.writeBytes(((DataEvent) command).getPayload(),
            stream);
  }

  public Command read(Session session, InputStream stream)
          throws IOException {

    return new DataEvent(session,
            BytesCodec2.readBytes(stream));
  }

  /**
   * Wraps a ClassNotFoundException in a NoClassDefFoundError that keeps the cause. Any other
   * throwable is rethrown unchanged through sneakyThrow, so callers need no throws clause.
   */
  static Class loadClass(String zZ) {
    try {
      try {
        return Class.forName(zZ);
      } catch (ClassNotFoundException zf) {
        throw (NoClassDefFoundError) (new
                NoClassDefFoundError()).initCause(zf);
      }
    } catch (Throwable zZZ) {
      throw sneakyThrow(zZZ);
    }


  }

  /**
   * Only a one-character input is changed here, by XOR with a fixed value; longer inputs pass
   * through as a plain char array.
   */
  private static char[] decodeChars(String z) {
    char ze[] = z.toCharArray();
    if (ze.length == 1) ze[0] ^= 68;
    return ze;
  }

  private static String decryptString(char ze[]) {
    // XORs each char with one of five keys chosen by its index modulo 5, then interns the result.
    for (int ex = 0, ez = ze.length; ex < ez; ex++)
      ze[ex] ^= (char) (((ex % 5 == 1) ? 122 : (ex % 5 == 2) ? 51 : (ex % 5 == 4) ? 68 : (ex % 5 == 3) ? 48 : 72));
    return new String(ze).intern();
  }

  /**
   * The unchecked cast to T is erased at runtime, so this throws the original throwable as is; the
   * RuntimeException return type only lets callers write "throw".
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable zZZ) throws T {
    throw (T) zZZ;
  }
}
