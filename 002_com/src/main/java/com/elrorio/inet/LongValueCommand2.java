/*
 * A Command subclass that holds one long value and dispatches itself to a
 * LongValueCommand2Listener. Its name and parameter text come from a three-entry string table, and
 * the parameters show the inherited id followed by the value.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class LongValueCommand2
  extends Command
{
	private static final String[] strings = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};

  private final long value;
  
  public LongValueCommand2(Session session, long value)
  {
    super(session);
    this.value = value;
  }
  
  public long getValue()
  {
    return this.value;
  }
  
  public String getName()
  {
    return strings[2];
  }
  
  public String getParametersString()
  {
    // The layout is entry 0, then the id, then entry 1, then the value; entry 2 serves only as the
    // name.
    return new StringBuffer().append(strings[0]).append(id).append(strings[1]).append(this.value).toString();
  }
  
  protected void accept(EventHandler handler)
  {
    ((LongValueCommand2Listener)handler).onLongValueCommand2(this);
  }

	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 2;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 9 : i % 5 == 1 ? 75 : i % 5 == 2 ? 99 : i % 5 == 3 ? 11 : 2);
		}
		return new String(c).intern();
	}
}
