/*
 * A Command subclass that holds a text value and dispatches itself to a StringCommand2Listener.
 * Its name and parameter text come from a two-entry string table; the parameters are entry 1
 * followed by the text. It also keeps a static Class slot and a loader that turns
 * ClassNotFoundException into NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand2
  extends Command
{
	private static final String[] strings = {
		decode(prepare("")),
		decode(prepare(""))
	};

  private final String text;
  
  public StringCommand2(Session session, String text)
  {
    super(session);
    // The check runs before the field is set, so the text is validated before it is stored.
    Assert.isValidString(text);
    this.text = text;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public String getName()
  {
    return strings[0];
  }
  
  public String getParametersString()
  {
    // Only the text appears in the parameters; unlike the numeric commands, no id is included.
    return new StringBuffer().append(strings[1]).append(this.text).toString();
  }
  
  protected void accept(EventHandler handler)
  {
    ((StringCommand2Listener)handler).onStringCommand2(this);
  }

	static Class cachedClass;
	/**
	 * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the
	 * original as its cause, so callers need no throws clause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {throw (Error) new NoClassDefFoundError().initCause(e);}
	}
	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 21;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 66 : i % 5 == 1 ? 74 : i % 5 == 2 ? 37 : i % 5 == 3 ? 50 : 21);
		}
		return new String(c).intern();
	}
}
