/*
 * A command that carries a byte array and dispatches itself to a DataCommand2Listener. Its name
 * and parameter text come from a three-entry string table, and the parameters show the request id
 * followed by the data in hex.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataCommand2
  extends AbstractCommand
{
	private static final String[] strings = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};

  private final byte[] data;
  
  public DataCommand2(Session session, long id, byte[] data2)
  {
    super(session, id);
    Assert.notNull(data2);
    // The array is stored by reference, so the caller's later changes to it show through getData.
    this.data = data2;
  }
  
  public DataCommand2(Session session, byte[] data)
  {
    // The id comes from nextId for the session, so callers of this constructor never choose it.
    this(session, nextId(session), data);
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  public String getName()
  {
    return strings[0];
  }
  
  public String getParametersString()
  {
    // Entry 2 precedes the id and entry 1 separates the id from the hex dump; entry 0 serves only
    // as the name.
    return new StringBuffer().append(strings[2]).append(requestId).append(strings[1]).append(new HexFormat().format(data)).toString();
  }
  
  protected void accept(EventHandler handler)
  {
    ((DataCommand2Listener)handler).onDataCommand2(this);
  }

	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 64;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 50 : i % 5 == 1 ? 11 : i % 5 == 2 ? 119 : i % 5 == 3 ? 61 : 64);
		}
		return new String(c).intern();
	}
}
