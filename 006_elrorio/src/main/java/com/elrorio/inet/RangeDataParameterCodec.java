/*
 * Converts RangeDataParameter commands, type id 91, to and from a stream. write emits start, end,
 * offset and length as unsigned ints, followed by the raw bytes with no length prefix. read reads
 * the four numbers back and takes whatever the stream reports as available as the data.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RangeDataParameterCodec implements ProtocolCodecType {

  static Class foo;
  private static final String className = xorDecode(toXorChars(""));

  public int getTypeId() {
    return 91;
  }

  public Class[] getClasses() {
    return new Class[]{(foo == null ? (foo = loadClass(className)) : foo)};
  }

  public void write(Command packet, OutputStream out)
      throws IOException {
    // Any other command type throws ClassCastException here.
    RangeDataParameter params = (RangeDataParameter) packet;
    LongIO.writeUInt(params.getStart(), out);
    LongIO.writeUInt(params.getEnd(), out);
    LongIO.writeUInt(params.getOffset(), out);
    LongIO.writeUInt(params.getLength(), out);
    out.write(params.getBytes());
  }

  public Command read(Session session, InputStream in) throws IOException {
    long start = LongIO.readUInt(in);
    long end = LongIO.readUInt(in);
    long offset = LongIO.readUInt(in);
    long length = LongIO.readUInt(in);
    // With no length on the wire, the payload size comes from available(), so the stream must end
    // at this message. For example, 10 bytes remaining after the four numbers give a 10-byte
    // array, and 0 gives an empty one.
    int tail = in.available();

    byte[] data = new byte[tail];
    IOTools.read(data, in);

    return new RangeDataParameter(session, start, end, offset, length, data);
  }


  static Class loadClass(String name) {
    Class hc, tc;

    try {
      hc = Class.forName(name);
      tc = hc;
    } catch (ClassNotFoundException nfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(nfe);
    }

    return tc;
  }
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x8;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x76;
          break;
        case 1:
          key = 0x39;
          break;
        case 2:
          key = 0x5b;
          break;
        case 3:
          key = 0x2c;
          break;
        default:
          key = 0x8;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
