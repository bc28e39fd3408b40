/*
 * Wraps an array of IP access rules in a manager message that can cross a stream. The nested
 * Assembler writes the array through XmlObjectAssembler, and restore rebuilds the message from the
 * session, the id and the array read back. A received message reaches its receiver through accept,
 * which passes it to the nested Handler. The name, the parameter prefix and the class name the
 * Assembler reports are built once, at class initialization, by XORing characters against a
 * per-class key table.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class AccessRulesMsg extends ManagerMsg {
  private final IPAccessRule[] rules;

  static Class cachedClass;

  /**
   * Must stay above texts: static initializers run in textual order, and decodeString reads this
   * table while texts is being built.
   */
  private static final int[] unpackLength = {0x1A, 0x33, 0x73, 0x31, 0x6C};

  private static final String[] texts = {

    decodeString(toKeyChars("")), decodeString(toKeyChars(""))

  };

  public AccessRulesMsg(final Session session, final long id, final IPAccessRule[] rules) {
    super(session, id);
    // The array is kept by reference, not copied, so getRules returns the very array the caller
    // passed in.
    Assert.notNull(rules);
    this.rules = rules;
  }

  public IPAccessRule[] getRules() {
    return rules;
  }

  public String getName() {
    return texts[0];
  }

  public String getParametersString() {
    // Result is the texts[1] prefix followed by the decimal id, so id 42 ends in "42".
    return new StringBuffer(texts[1]).append(id).toString();
  }

  /**
   * A handler that does not implement AccessRulesMsg.Handler fails here with a ClassCastException.
   */
  protected void accept(final EventHandler handler) {
    ((AccessRulesMsg.Handler) handler).handle(this);
  }

  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Rethrown as an unchecked NoClassDefFoundError with the lookup failure as cause, so
      // getMessageClass needs no throws clause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // XOR-decodes an obfuscated string literal
  private static char[] toKeyChars(final String key) {
    final char[] keyChars = key.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] ^= 0x6C;
    }
    return keyChars;
  }

  private static String decodeString(final char[] seq) {
    int n = seq.length;
    char[] arr = seq;
    // The key repeats every five characters: index 7 is XORed with unpackLength[2], which is 0x73,
    // and the caller's array is overwritten in place.
    for (int i = 0; n > i; i++)
      arr[i] = (char) (arr[i] ^ unpackLength[i % unpackLength.length]);
    return new String(arr).intern();
  }

    public static class Assembler implements ManagerMsgAssembler {

      private static final int[] unpackLength = {0x07, 0x28, 0x7C, 0x79, 0x6E};

      private static final String className = decodeString(toKeyChars(""));

      public int getMessageType() {
        return 0x5B;
      }

      public Class getMessageClass() {
        // Loads the class named by className on the first call and stores it in the outer class's
        // static field, so later calls reuse it.
        return AccessRulesMsg.cachedClass == null
            ? (AccessRulesMsg.cachedClass = AccessRulesMsg.classForName(className))
            : AccessRulesMsg.cachedClass;
      }

      public void store(final ManagerMsg msg, final OutputStream out) throws IOException {
        XmlObjectAssembler.store(((AccessRulesMsg) msg).getRules(), out);
      }

      public ManagerMsg restore(final Session session, final long id, final InputStream in) throws IOException {
        // Reads exactly one object, as store writes one; anything other than an IPAccessRule[]
        // fails the cast.
        IPAccessRule[] rules = (IPAccessRule[]) XmlObjectAssembler.restore(in);
        return new AccessRulesMsg(session, id, rules);
      }

      // XOR-decodes an obfuscated string literal
      private static char[] toKeyChars(final String key) {
        final char[] keyChars = key.toCharArray();
        if (keyChars.length == 1) {
          keyChars[0] ^= 0x6E;
        }
        return keyChars;
      }

      private static String decodeString(final char[] seq) {
        int n = seq.length;
        char[] arr = seq;
        for (int i = 0; n > i; i++)
          arr[i] = (char) (arr[i] ^ unpackLength[i % unpackLength.length]);
        return new String(arr).intern();
      }
    }

    public interface Handler extends EventHandler {
      public void handle(AccessRulesMsg msg);
    }
}
