/*
 * Encodes and decodes a dated command as three tokens: the command name, the date string and the
 * parameters, all with separator entry 5. read compares the name ignoring case and returns null on
 * a mismatch. It then parses the date with two patterns in turn before building a DatedMessage.
 * The command class is resolved through DatedMessage's static handlerClass cache.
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

public final class TimestampCodec
  implements Codec2
{
	private static final String[] strings = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};
  
  public String getCommandName()
  {
    return strings[2];
  }
  
  public Class getCommandClass()
  {
    return DatedMessage.handlerClass == null ? (DatedMessage.handlerClass = DatedMessage.loadClass(strings[4])) : DatedMessage.handlerClass;
  }
  
  public String getDescription()
  {
    return strings[3];
  }
  
  public boolean isEnabled()
  {
    return true;
  }
  
  public void write(Command command, OutputStream out)
    throws IOException
  {
    // A command that is not a DatedMessage makes this cast throw ClassCastException before
    // anything is written.
    DatedMessage msg = (DatedMessage)command;
    MessageIO.writeToken(getCommandName(), strings[5], false, false, out);
    // The date is written as the message's own date string. On reading, it must fit one of the two
    // patterns, or the rebuilt message gets a null date.
    MessageIO.writeToken(msg.getDateString(), strings[5], false, true, out);
    MessageIO.writeToken(msg.getParameters(), strings[5], false, true, out);
  }
  
  public Command read(Session session, InputStream in)
    throws IOException
  {
    String name = MessageIO.readToken(in, false, strings[5]);
    if (!name.equalsIgnoreCase(getCommandName())) {
      return null;
    }
    // An unparseable date does not stop the read: parseDate yields null and the message is still
    // built with the parameters.
    Date date = parseDate(MessageIO.readToken(in, false, strings[5]));
    String params = MessageIO.readToken(in, true, strings[5]);
    return new DatedMessage(session, date, params);
  }
  
  // Tries both date patterns; yields null if neither matches
  private Date parseDate(String strDate)
    throws IOException
  {
    try {
      // strings[1] is tried first, and strings[0] only after a ParseException. A new
      // SimpleDateFormat is created on each call, so no formatter instance is shared between
      // calls.
      return new SimpleDateFormat(strings[1]).parse(strDate);
    }
    catch (ParseException pe1) {
      try {
        return new SimpleDateFormat(strings[0]).parse(strDate);
      }
      catch (ParseException pe2) {}
    }
    return null;
  }

	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 122;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 50 : i % 5 == 1 ? 27 : i % 5 == 2 ? 35 : i % 5 == 3 ? 124 : 122);
		}
		return new String(c).intern();
	}
}
