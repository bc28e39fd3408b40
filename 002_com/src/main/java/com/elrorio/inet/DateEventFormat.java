/*
 * Writes a DatedNamedEvent as a run of MessageIO tokens: the codec name, an optional timestamp,
 * then the label. read checks the first token against the name and then reads two more. When a
 * third token is present, it tries to parse the second one as a date with two patterns in turn. If
 * neither pattern matches, the second token is folded back into the label. The event class is
 * resolved on first use and cached in a static field of DatedNamedEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateEventFormat implements Codec2 {

  public String getName() {
    return strings[2];
  }

  public Class getEventClass() {
    // The class is looked up by name on the first call and stored in DatedNamedEvent.handlerClass,
    // so later calls skip the lookup.
    return DatedNamedEvent.handlerClass == null ? (DatedNamedEvent.handlerClass =
      DatedNamedEvent.classForName(strings[5])) : DatedNamedEvent.handlerClass;
  }

  public String getTypeName() {
    return strings[4];
  }

  public boolean isSingleton() {
    return true;
  }

  public void write(Command command, OutputStream outputstream) throws IOException {
    DatedNamedEvent datednamedevent = (DatedNamedEvent) command;
    // The name goes first because read rejects any stream whose first token does not match
    // getName, ignoring case.
    MessageIO.writeToken(getName(), strings[3], false, false, outputstream);
    String s = datednamedevent.formatTimestamp();

    // If formatTimestamp returns null, no timestamp token is written and the label becomes the
    // second token.
    if (s != null) {
      MessageIO.writeToken(s, strings[3], false, true, outputstream);
    }
    MessageIO.writeToken(datednamedevent.getLabel(), strings[3], false, true, outputstream);
  }

  public Command read(Session session, InputStream inputstream) throws IOException {
    // A mismatched leading token gives null rather than an exception, which marks the stream as
    // holding some other event type.
    if (!MessageIO.readToken(inputstream, false, strings[3]).equalsIgnoreCase(getName())) {
      return null;
    }
    String s = MessageIO.readToken(inputstream, false, strings[3]);
    String s1 = MessageIO.readToken(inputstream, true, strings[3]);

    // With no third token, the second token is taken as the label and the event has no date.
    if (s1 == null) {
      return new DatedNamedEvent(session, s, null);
    }

    // Example: for tokens "12:00" and "hello", if "12:00" parses as a date the label is "hello"
    // with that date; otherwise the label is "12:00 hello" and the date is null.
    if (s != null) {
      Date date = parseDate(s);
      return new DatedNamedEvent(session, date != null ? s1 : ((new StringBuffer()).append(s).append(' ')
        .append(s1)).toString(), date);
    } else {
      // A missing second token followed by a present third token is rejected.
      throw new IllegalArgumentException();
    }
  }

  /**
   * Tries the pattern in strings[0] first, then strings[1], and returns null only when both fail.
   * Each call builds a new SimpleDateFormat, so no parser state is shared between calls.
   */
  private Date parseDate(String dateTime) {
    try {
      SimpleDateFormat simpledateformat = new SimpleDateFormat(strings[0]);
      return simpledateformat.parse(dateTime);
    } catch (ParseException ignore) {
    }

    try {
      SimpleDateFormat simpledateformat1 = new SimpleDateFormat(strings[1]);
      return simpledateformat1.parse(dateTime);
    } catch (ParseException ignore) {
      return null;
    }
  }

  private static final String[] strings;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) 'h');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "\002guCh".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    strings = new String[]{
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor("")),
      xorToString(toCharArrayXor(""))
    };
  }
}
