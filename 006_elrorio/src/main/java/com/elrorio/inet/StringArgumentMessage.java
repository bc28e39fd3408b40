/*
 * Holds one string value as a session command; getName and getParametersString take their fixed
 * text from the strings table, and accept passes the message to the nested Handler so each handler
 * gets a typed callback.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArgumentMessage extends Command
{
  private final String value;
  
  public StringArgumentMessage(Session session, String value) {
    super(session);
    Assert.isValidString(value);
    this.value = value;
  }
  
  public String getValue() {
    return this.value;
  }
  
  public String getName() {
    return strings[1];
  }
  
  public String getParametersString() {
    // The text is the prefix strings[0] followed by the raw value.
    return (new StringBuffer()).append(strings[0]).append(this.value).toString();
  }
  
  /**
   * A handler that does not implement the nested Handler makes this cast throw ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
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
 * Built at class initialization; the order of entries matters, since getParametersString uses
 * index 0 and getName uses index 1.
 */
private static final String[] strings = {decodeString(toCharBuffer("")),decodeString(toCharBuffer(""))};

private static char[] toCharBuffer(String secret) {
	char[] c = secret.toCharArray();
	// Only a one-char array is changed here; decodeString then XORs every char again, so that
	// single char is XORed twice.
	if (c.length == 1) c[0] ^= 99;
	return c;
}
private static String decodeString(char[] secret) {
					for(int i = 0, len = secret.length;i<len;i++) {
								switch(i % 5) {
									case 0: secret[i] ^= 22; break;
									case 1: secret[i] ^= 13; break;
									case 2: secret[i] ^= 95; break;
									case 3: secret[i] ^= 80; break;
									default: secret[i] ^= 99;
								}
					}
	return new String(secret).intern();
}

    public interface Handler extends EventHandler {
        void handle(StringArgumentMessage event);
    }
}
