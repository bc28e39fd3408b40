/*
 * Encodes and decodes a data command under type id 4. The wire form is an unsigned file id
 * followed by a byte block written by BytesCodec2. read consumes the two in the same order and
 * builds a DataCommand2 for the given session.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimedDataCodec implements ProtocolCodecType {
  public TimedDataCodec() {
  }

  public int getTypeId() {
    return 4;
  }

  public Class[] getClasses() {
    // A new one-element array is built on each call, holding the command class that is loaded by
    // name once and then cached.
    return (new Class[] { (ownClass != null ?  ownClass : (ownClass = loadClass(strings))) });
  }

  public void write(Command message, OutputStream outputStream) throws IOException {
    DataCommand2 dataCommand = (DataCommand2)message;
    UnsignedInt.writeUInt(dataCommand.getFileId(), outputStream);
    BytesCodec2.writeBytes(dataCommand.getData(), outputStream);
  }

  public AbstractCommand read(Session session, InputStream inputStream) throws IOException {
    long iovFileId = UnsignedInt.readUInt(inputStream);
    byte[] data = BytesCodec2.readBytes(inputStream);
    return new DataCommand2(session, iovFileId, data);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 5;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decodeString(char ac[]) {
    // The key repeats every five positions. At index 7, 7 % 5 = 2, so that character is XORed with
    // 45.
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 80 : 5 : 28 : 45 : 48 : 53;

    return (new String(ac)).intern();
  }

  static Class ownClass;

  private static final String strings = decodeString(decodeChars(""));
}
