/*
 * Carries an ordered pair of strings as a session command; the constructor keeps them as first and
 * second, getParametersString lays them out between separators from the strings table, and accept
 * dispatches to a ResourceSelection handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringPairMessage extends Command
{
  private final String first;
  private final String second;
  
  public StringPairMessage(Session session, String zero, String one) {
    super(session);
    // Each argument is passed to Assert.notNull before it is assigned, in parameter order.
    Assert.notNull(zero);
    this.first = zero;
    Assert.notNull(one);
    this.second = one;
  }
  
  public String getFirst()
  {
    return this.first;
  }
  
  public String getSecond()
  {
    return this.second;
  }
  
  public String getName() {
    return strings[0];
  }
  
  public String getParametersString() {
    // The layout is strings[2], first, strings[1], second, so swapping the constructor arguments
    // changes the text.
    return (new StringBuffer()).append(strings[2]).append(this.first).append(strings[1]).append(this.second).toString();
  }
  
  protected void accept(EventHandler handler) {
    ((ResourceSelection)handler).handle(this);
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
private static final String[] strings = {decodeString(toCharBuffer("")),decodeString(toCharBuffer("")),decodeString(toCharBuffer(""))};

private static char[] toCharBuffer(String secret) {
	char[] c = secret.toCharArray();
	if (c.length == 1) c[0] ^= 58;
	return c;
}
private static String decodeString(char[] secret) {
					// Works in place, so the char array from toCharBuffer is overwritten;
					// interning means equal results share one String instance.
					for(int i = 0, len = secret.length;i<len;i++) {
								switch(i % 5) {
									case 0: secret[i] ^= 112; break;
									case 1: secret[i] ^= 13; break;
									case 2: secret[i] ^= 64; break;
									case 3: secret[i] ^= 71; break;
									default: secret[i] ^= 58;
								}
					}
	return new String(secret).intern();
}
}
