/*
 * Sets up a session when a request event arrives. It binds this handler to the session under a
 * class that is loaded by name once and then cached. It then registers the three codecs in the
 * codecs table. The two send methods reply to a request id with a DataTransferMessage that carries
 * status 1 or 4.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class CodecRegistrar extends DispatchHandler implements ConnectionHandler2 {
  private static final ProtocolCodecType[] codecs = {
    new RecordSerializer(),
    new SessionMessageCodec(),
    new LongIntMessageCodec()
  };
  static Class cachedClass;
  private static final String[] strings = {
      decode(toXorChars("")),
      decode(toXorChars("")),
      decode(toXorChars(""))
    };

  public void handle(RequestEvent event) {
    Session binding = event.getSession();
    // The lookup by class name runs only while cachedClass is null. Later events reuse the cached
    // Class.
    binding.bind(((cachedClass == null) ? (cachedClass = loadClass(strings[2])) : cachedClass), this);
    registerAll(binding, codecs);
  }

  protected void sendStatusOk(Session binding, long id) {
    // Both text fields are empty strings here. The error variant takes its text from the strings
    // table instead.
    new DataTransferMessage(binding, id, 1, "", "").send();
  }

  protected void sendStatusError(Session binding, long id) {
    new DataTransferMessage(binding, id, 4, strings[1], strings[0]).send();
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the cause, so
   * callers need no throws clause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String a) {
    char[] b = a.toCharArray();
    if (b.length == 1) {
      b[0] ^= 14;
    }
    return b;
  }

  private static String decode(char[] b) {
    for (int i = 0, len = b.length; i < len; i++) {
      b[i] ^= (i % 5) == 0 ? 117 : (i % 5) == 1 ? 10 : (i % 5) == 2 ? 29 : (i % 5) == 3 ? 68 : 14;
    }
    return (new String(b)).intern();
  }
}
