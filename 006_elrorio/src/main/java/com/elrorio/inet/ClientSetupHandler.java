/*
 * Sets up a session by binding this handler to a class looked up by name and registering two
 * codecs with that session. sendResponse later answers a message id with a data transfer message
 * built from the stored strings. The looked-up class is cached in a static field after the first
 * call. The string table and the codec array are built once when the class loads, so every
 * instance shares them.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class ClientSetupHandler
  extends DataMessageHandler implements ConnectionHandler2 {
  
  private static final String[] strings = { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };
  
  static Class<?> boundClass;
  
  private static final ProtocolCodecType[] handlers = {
      new DataMessageCodec3(),
      new LongIntMessageCodec()
  };
  
 
  public void handle(RequestEvent event) {
    
    // bind itself
    Session session = event.getSession();
    // The lookup runs only while boundClass is null; a missing class surfaces as
    // NoClassDefFoundError from loadClassByName.
    Class<?> clazz = boundClass == null ? (boundClass = loadClassByName(strings[2])) : boundClass;
    session.bind(clazz, this);

    // register specific codecs
    registerAll(session, handlers);

  }
  
  protected void sendResponse(Session session, long msgId) {
    new DataTransferMessage(
        session,
        msgId,
        8,
        strings[0],
        strings[1]
    ).send();
  }
  
  /**
   * Only a one-char string is changed here; decode then XORs that char again with its position-0
   * key.
   */
  private static char[] toXorChars(String str) { 
    char[] c = str.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x7e;
    }
    return c;
  }
  
  static Class<?> loadClassByName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  
  /**
   * Each char is XORed in place with one of five keys chosen by its index modulo 5, so the array
   * passed in is modified; the result is interned.
   */
  private static String decode(char[] c) {
    char[] out = c;
    for (int i = 0, length = out.length; i < length; i++) {
      switch (i % 5) {
      case 0:
        out[i] ^= 0x3b;
        break;
      case 1:
        out[i] ^= 0x76;
        break;
      case 2:
        out[i] ^= 0x24;
        break;
      case 3:
        out[i] ^= 0x07;
        break;
      default:
        out[i] ^= 0x7e;
      }
    }
    return new String(out).intern();
  }
}
