/*
 * Wraps a byte payload as a session command, given either directly with an explicit id or as text;
 * the text is encoded, and read back by getText, through the same charset-name entry strings[0],
 * and accept dispatches the message to the nested Handler.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryDataMessage2 extends AbstractCommand
{
  private final byte[] data;
  
  public BinaryDataMessage2(Session session, long id, byte[] data) {
    super(session, id);
    Assert.notNull(data);
    // The array is stored without copying, so getData returns the same array the caller passed and
    // later changes to it show through.
    this.data = data;
  }
  
  public BinaryDataMessage2(Session session, String data) {
    this(session, nextId(session), StringTools.encode(data, strings[0]));
  }
  
  public byte[] getData() {
    return this.data;
  }
  
  public String getText() {
    return StringTools.decode(this.data, strings[0]);
  }
  
  public String getName() {
    return strings[3];
  }
  
  public String getParametersString() {
    return (new StringBuffer()).append(strings[2]).append(this.id).append(strings[1]).append(this.getText()).toString();
  }
  
  /**
   * Throws ClassCastException if the handler does not implement the nested Handler.
   */
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }
private static char[] toCharBuffer(String secret) {
	char[] c = secret.toCharArray();
	if (c.length == 1) c[0] ^= 117;
	return c;
}
private static String decodeString(char[] secret) {
					// Each char is XORed in place with a key chosen by its index modulo 5, and the
					// result is interned.
					for(int i = 0, len = secret.length;i<len;i++) {
								switch(i % 5) {
									case 0: secret[i] ^= 10; break;
									case 1: secret[i] ^= 9; break;
									case 2: secret[i] ^= 42; break;
									case 3: secret[i] ^= 112; break;
									default: secret[i] ^= 117;
								}
					}
	return new String(secret).intern();
}
private static final String[] strings = {decodeString(toCharBuffer("")),decodeString(toCharBuffer("")),decodeString(toCharBuffer("")),decodeString(toCharBuffer(""))};

    public interface Handler extends EventHandler {
        void handle(BinaryDataMessage2 event);
    }
}
