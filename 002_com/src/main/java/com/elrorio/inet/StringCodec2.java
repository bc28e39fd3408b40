/*
 * Encodes and decodes a text command as two tokens: the command name, then the text. The same
 * separator entry is used in both directions. read returns null when the first token does not
 * equal this command's name (ignoring case); otherwise it reads the next token as the text of a
 * new TextCommand. The command class is resolved through TextCommand's static cache.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCodec2
  implements Codec2
{
	private static final String[] strings = {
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
    return TextCommand.cachedClass == null ? (TextCommand.cachedClass = TextCommand.loadClass(strings[0])) : TextCommand.cachedClass;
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
    // A command that is not a TextCommand makes this cast throw ClassCastException before anything
    // is written.
    TextCommand msg = (TextCommand)command;
    MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
    // The name and the text tokens differ only in the last flag passed to writeToken, which is
    // true for the text.
    MessageIO.writeToken(msg.getText(), strings[1], false, true, out);
  }
  
  public Command read(Session session, InputStream in)
    throws IOException
  {
    String name = MessageIO.readToken(in, false, strings[1]);
    if (!name.equalsIgnoreCase(getCommandName())) {
      return null;
    }
    // The text token is read with true, where the name token used false.
    String params = MessageIO.readToken(in, true, strings[1]);
    return new TextCommand(session, params);
  }

	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 17;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 64 : i % 5 == 1 ? 59 : i % 5 == 2 ? 30 : i % 5 == 3 ? 32 : 17);
		}
		return new String(c).intern();
	}
}
