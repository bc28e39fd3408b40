/*
 * Converts a RangeCommand2 to and from a token line that holds a header, a key and two numeric
 * bounds. writeBody writes the header, then the key and then the minimum and maximum as text, all
 * through MessageIO. readBody reads the same tokens in the same order. It returns null when the
 * header does not match, ignoring case, and otherwise builds the command from the key and
 * whichever bounds are present. The codec reports itself as terminal, and its class reference is
 * cached in RangeCommand2.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimedRecordCodec implements Codec2 {

  private final static String strings[] = new String[4];

  static {
    strings[3] = xorDecode(toXorChars(""));
    strings[1] = xorDecode(toXorChars(""));
    strings[2] = xorDecode(toXorChars(""));
    strings[0] = xorDecode(toXorChars(""));
  }

  public String getHeader() {
    return strings[3];
  }

  public Class getMessageClass() {
    // Caches the loaded class in RangeCommand2's static field, shared with every other user of
    // that field.
    return (RangeCommand2.classRef == null) ? RangeCommand2.classRef = RangeCommand2.loadClass(strings[2])
            : RangeCommand2.classRef;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isTerminal() {
    return true;
  }

  public void writeBody(Command body, OutputStream stream)
          throws IOException {

    RangeCommand2 cmd = (RangeCommand2) body;

    MessageIO.writeToken(getHeader(), strings[0], false, false,
            stream);
    // Only the key is written with both flags true; the header and the bounds use different
    // settings.
    MessageIO.writeToken(cmd.getKey(), strings[0], true, true,
            stream);
    MessageIO.writeToken(cmd.getMin().toString(), strings[0], false,
            true, stream);
    MessageIO.writeToken(cmd.getMax().toString(), strings[0], false,
            true, stream);
  }

  public Command readBody(Session session, InputStream stream)
          throws IOException {

    String header = MessageIO.readToken(stream, false, strings[0]);

    // Returns null rather than throwing, so a caller can tell that this codec does not match the
    // line.
    if (!header.equalsIgnoreCase(getHeader())) return null;

    String key = MessageIO.readValue(stream, strings[0]);
    String start = MessageIO.readToken(stream, false, strings[0]);
    String end = MessageIO.readToken(stream, false, strings[0]);


    Command cmd = null;
    // Three cases: both bounds present gives min and max, for example "10 20" gives 10 and 20. A
    // start with no end gives null and start, so "10" becomes the second bound. No bounds gives
    // two nulls.
    if (start == null || end == null) {
      if (start != null)
        cmd = new RangeCommand2(session, key, null,
                new Long(start));
      else
        cmd = new RangeCommand2(session, key, null, null);
    } else {
      // new Long throws NumberFormatException for a non-numeric bound.
      cmd = new RangeCommand2(session, key, new Long(start),
              new Long(end));
    }

    return cmd;
  }

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) c[0] ^= 110;
    return c;
  }

  private static String xorDecode(char[] xorVal) {
    // Each char is XORed with a key chosen by index modulo 5; the result is interned.
    for (int xa = 0, xb = xorVal.length; xa < xb; xa++)
      xorVal[xa] ^= (char) (((xa % 5 == 1) ? 127 : (xa % 5 == 2) ? 56 : (xa % 5 == 4) ? 110 : (xa % 5 == 3) ? 27 : 93));
    return new String(xorVal).intern();
  }

}
