/*
 * Wraps a single string as a session command, reporting its name and parameter text from the
 * strings table and dispatching itself to a StringVisitor in accept.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringMessage extends Command
{
  private final String value;
  
  public StringMessage(Session session, String value) {
    super(session);
    Assert.isValidString(value);
    this.value = value;
  }
  
  public String getValue() {
    return this.value;
  }
  
  public String getName() {
    return strings[0];
  }
  
  public String getParametersString() {
    // Here strings[1] is the prefix placed before the value, while getName uses strings[0].
    return (new StringBuffer()).append(strings[1]).append(this.value).toString();
  }
  
  protected void accept(EventHandler handler) {
    ((StringVisitor)handler).handle(this);
  }

  static Class classRef;
    
  static Class loadClass (String clazz)
  {
    try {
      try
      {
        return Class.forName (clazz);
      }
      catch (ClassNotFoundException e)
      {
        NoClassDefFoundError ee = new NoClassDefFoundError();
        ee.initCause(e);
        throw ee;
      }
    } catch (Throwable temp) {
      throw rethrowUnchecked(temp);
    }
  }
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T
{
throw (T)exception;
}
/**
 * Initialized once when the class loads; both entries pass through toCharBuffer and then
 * decodeString.
 */
private static final String[] strings = {decodeString(toCharBuffer("")),
                                          decodeString(toCharBuffer(""))};

private static char[] toCharBuffer(String secret) {
	char[] c = secret.toCharArray();
	if (c.length == 1) c[0] ^= 73;
	return c;
}
private static String decodeString(char[] secret) {
					// The key cycles every five chars: index i takes the key for i % 5, so indices
					// 0 and 5 both use 105.
					for(int i = 0, len = secret.length;i<len;i++) {
								switch(i % 5) {
									case 0: secret[i] ^= 105; break;
									case 1: secret[i] ^= 48; break;
									case 2: secret[i] ^= 54; break;
									case 3: secret[i] ^= 77; break;
									default: secret[i] ^= 73;
								}
					}
	return new String(secret).intern();
}
}
