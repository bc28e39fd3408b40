/*
 * Encodes the time record with type code 'T', which carries a modification time and an access
 * time. In memory the times are milliseconds, but on the wire they are whole seconds. writePacket
 * writes "T", the modification seconds, 0, the access seconds and 0, separated by spaces and ended
 * by a newline, using a charset chosen by name. readPacket splits one line on spaces and
 * multiplies the first and third fields by 1000 to rebuild a ModificationInfo. getPacketClass
 * loads the handled class by name on first use and caches it.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for the time record carrying modification and access times.
 */

public final class TimesCodec
        extends PacketCodec2 {

  private final static byte TYPE_CODE = 'T';

  // Milliseconds per second.
  private final static int _MILLIS_PER_SECOND_ = 1000;

  static Class cachedClass;

  private final static String strings[] = new String[2];

  static {
    strings[0] = decodeString(stringToChars(""));
    strings[1] = decodeString(stringToChars(""));
  }

  public byte getTypeCode() {
    return TYPE_CODE;
  }

  public Class getPacketClass() {
    return (cachedClass == null) ? cachedClass = loadClass(strings[0])
            : cachedClass;
  }

  public FileRequest readPacket(InputStream in)
          throws IOException {

    // Expects at least three fields; a shorter line throws ArrayIndexOutOfBoundsException, and a
    // non-numeric field throws NumberFormatException.
    String[] fields = StringTools.split(readLine(in), " ", false);

    // Times are transferred in seconds.
    ModificationInfo events = new ModificationInfo(

            Long.parseLong(fields[0]) *
                    _MILLIS_PER_SECOND_,

            Long.parseLong(fields[2]) *
                    _MILLIS_PER_SECOND_
    );


    return events;
  }

  public void writePacket(FileRequest p, OutputStream out)
          throws IOException {

    boolean toggle = PacketCodec2.eventToggle;
    // Checks that the packet is of the handled class before the casts below.
    checkPacketClass(p);

    StringBuffer buf = new StringBuffer();

    buf.append('T');
    // Integer division drops sub-second precision: 1500 ms is written as 1 and read back as 1000
    // ms.
    buf.append(((ModificationInfo) p).getModificationTime() /
            _MILLIS_PER_SECOND_);
    buf.append(" ");
    buf.append(0);
    buf.append(" ");
    buf.append(((ModificationInfo) p).getAccessTime() /
            _MILLIS_PER_SECOND_);
    buf.append(" ");
    buf.append(0);
    buf.append('\n');

    // Uses a named charset, so the output bytes do not depend on the platform default.
    out.write(buf.toString().getBytes(strings[1]));

    if (toggle) {
      Event.toggled = !Event.toggled;
    }
  }

  /**
   * Reports a missing class as NoClassDefFoundError with the cause, and rethrows other throwables
   * unchecked.
   */
  static Class loadClass(String x) {
    try {
      try {
        return Class.forName(x);
      } catch (ClassNotFoundException xb) {
        throw (NoClassDefFoundError) (new
                NoClassDefFoundError()).initCause(xb);
      }
    } catch (Throwable xc) {
      throw sneakyThrow(xc);
    }


  }

  private static char[] stringToChars(String y) {
    char chars[] = y.toCharArray();
    if (chars.length == 1) chars[0] ^= 15;
    return chars;
  }

  private static String decodeString(char chars[]) {
    // XORs each char with a key chosen by index modulo 5 and interns the result.
    for (int zz = 0, zzz = chars.length; zz < zzz; zz++)
      chars[zz] ^= (char) (((zz % 5 == 1) ? 46 : (zz % 5 == 2) ? 82 : (zz % 5 == 3) ? 102 : (zz % 5 == 4) ? 15 : 23));
    return
            new String(chars).intern();
  }

  private static <T extends Throwable> RuntimeException
  sneakyThrow(Throwable e) throws T {
    throw (T) e;
  }
}
