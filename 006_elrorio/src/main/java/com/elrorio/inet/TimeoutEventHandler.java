/*
 * Answers coded-data events by sending a sized command back on the event's session and then
 * marking the event handled. handle must run first on a session. It binds this handler to a class
 * found by name, cached statically after the first lookup, and registers a single shared codec.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class TimeoutEventHandler
  extends AccountBinding implements UpAction, ConnectionHandler2 {
  private static final String strings = decode(toXorChars(""));

  static Class<?> boundClass;

  private static final ProtocolCodecType[] handlers = {
      new LongIntMessageCodec()
  };

  /**
   * Binds this handler to the given <code>Session</code> and registers its codecs.
   */
  public void handle(RequestEvent event) {
    Session session = event.getSession();
    Class<?> clazz = boundClass == null ? (boundClass = loadClassByName(strings)) : boundClass;
    session.bind(clazz, this);
    registerAll(session, handlers);
  }

  /**
   * Dispatches a response for the event's <code>Session</code> and payload,
   * then marks the event as handled.
   */
  public void onCodedData(CodedDataEvent event) {
    Session session = event.getSession();
    // The response carries the event's request id; setHandled runs only after dispatch returns, so
    // an exception while sending leaves the event unhandled.
    dispatch(session, event.getRequestId());
    event.setHandled();
  }

  protected void dispatch(Session session, long msgId) {
    new SizedCommand(session, msgId, 8).send();
  }
  
  private static char[] toXorChars(String str) { 
    char[] c = str.toCharArray();
    if (c.length == 1) {
      // Only a one-char string is changed; decode XORs it again with its position-0 key.
      c[0] ^= 0x39;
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
   * Each char is XORed in place with a key chosen by its index modulo 5, so the passed array
   * changes; the result is interned.
   */
  private static String decode(char[] c) {
    char[] out = c;
    for (int i = 0, length = out.length; i < length; i++) {
      switch (i % 5) {
      case 0:
        out[i] ^= 0x18;
        break;
      case 1:
        out[i] ^= 0x0f;
        break;
      case 2:
        out[i] ^= 0x5e;
        break;
      case 3:
        out[i] ^= 0x0c;
        break;
      default:
        out[i] ^= 0x39;
      }
    }
    return new String(out).intern();
  }
}
