/*
 * Encodes and decodes a command with no parameters. write emits only the command name as a single
 * token. read accepts a token equal to that name, ignoring case, and builds a NoParamsMessage for
 * the session. The command class is resolved by name through NoParamsMessage's static cache, so
 * this codec and that class share one Class reference once it is loaded.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCodec
  implements Codec2
{
	private static final String[] strings = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};

  
  public String getCommandName()
  {
    return strings[4];
  }
  
  public Class getCommandClass()
  {
    // Filling NoParamsMessage.cachedClass here also fills it for any other code that reads that
    // field.
    return NoParamsMessage.cachedClass == null ? (NoParamsMessage.cachedClass = NoParamsMessage.loadClass(strings[3])) : NoParamsMessage.cachedClass;
  }
  
  public String getDescription()
  {
    return strings[0];
  }
  
  public boolean isEnabled()
  {
    return true;
  }
  
  public void write(Command command, OutputStream out)
    throws IOException
  {
    // Compares the exact runtime class, so an instance of a subclass of the command class does not
    // match; strings[1] is passed as the message.
    Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
    // read uses the same separator entry, strings[2], so the two sides must be changed together.
    MessageIO.writeToken(getCommandName(), strings[2], false, false, out);
  }
  
  public Command read(Session session, InputStream in)
    throws IOException
  {
    String name = MessageIO.readToken(in, false, strings[2]);
    if (!name.equalsIgnoreCase(getCommandName())) {
      // A different name yields null rather than an exception, and no message is built.
      return null;
    }
    return new NoParamsMessage(session);
  }

	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 115;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 81 : i % 5 == 1 ? 57 : i % 5 == 2 ? 24 : i % 5 == 3 ? 111 : 115);
		}
		return new String(c).intern();
	}
}
