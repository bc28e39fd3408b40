/*
 * Carries a list of database driver names as a manager message. Callers build an outgoing message
 * with createOutgoing, which first asks the session for a fresh id and only then constructs the
 * message. The nested Assembler writes the names through XmlObjectAssembler, and restore rebuilds
 * them into a new message. Receivers get the message through accept and the nested Handler. The
 * display strings and the reported class name are decoded from static XOR key tables when each
 * class is initialized.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DBDriversMsg extends ManagerMsg {
  private final String[] drivers;

  static Class cachedClass;

  /**
   * Read by decodeString while texts is built, so it has to be declared earlier in the class.
   */
  private static final int[] unpackLength = {0x71, 0x20, 0x6C, 0x1, 0x2B};

  private static final String[] texts = {

    decodeString(toKeyChars("")), decodeString(toKeyChars(""))

  };

  public static DBDriversMsg createOutgoing(final Session session, final String[] drivers) {
    // The id is obtained by firing a GetIdRequest on the session before the message exists, so
    // each outgoing message carries an id that session supplied.
    long id = new GetIdRequest(session).fire().getId();
    return new DBDriversMsg(session, id, drivers);
  }

  public DBDriversMsg(final Session session, final long id, final String[] drivers) {
    super(session, id);
    // The drivers array is checked with Assert.notNull and then held by reference; getDrivers
    // returns that same array.
    Assert.notNull(drivers);
    this.drivers = drivers;
  }

  public String[] getDrivers() {
    return drivers;
  }

  public String getName() {
    return texts[1];
  }

  public String getParametersString() {
    // Produces the texts[0] prefix followed by the decimal id.
    return new StringBuffer(texts[0]).append(id).toString();
  }

  protected void accept(final EventHandler handler) {
    ((DBDriversMsg.Handler) handler).handle(this);
  }

  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an unchecked error that keeps the original
      // as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // XOR-decodes an obfuscated string literal
  private static char[] toKeyChars(final String key) {
    final char[] keyChars = key.toCharArray();
    if (keyChars.length == 1) {
      // Only single-character input is XORed here, with 0x2B; decodeString then XORs it again with
      // unpackLength[0].
      keyChars[0] ^= 0x2B;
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

    public static class Assembler implements ManagerMsgAssembler {

      private static final int[] unpackLength = {0x5B, 0x28, 0x3B, 0x53, 0x1};

      /**
       * Decoded with the Assembler's nested helpers and its own table, not the outer class's,
       * because the nested method names shadow the outer ones.
       */
      private static final String className = decodeString(toKeyChars(""));

      public int getMessageType() {
        return 0x13;
      }

      public Class getMessageClass() {
        // Looks the class up on the first call only, then returns the value cached in
        // DBDriversMsg.cachedClass.
        return DBDriversMsg.cachedClass == null
            ? (DBDriversMsg.cachedClass = DBDriversMsg.classForName(className))
            : DBDriversMsg.cachedClass;
      }

      public void store(final ManagerMsg msg, final OutputStream out) throws IOException {
        XmlObjectAssembler.store(((DBDriversMsg) msg).getDrivers(), out);
      }

      public ManagerMsg restore(final Session session, final long id, final InputStream in) throws IOException {
        // Expects the single String[] that store writes; any other object type fails the cast.
        String[] drivers = (String[]) XmlObjectAssembler.restore(in);
        return new DBDriversMsg(session, id, drivers);
      }

      // XOR-decodes an obfuscated string literal
      private static char[] toKeyChars(final String key) {
        final char[] keyChars = key.toCharArray();
        if (keyChars.length == 1) {
          keyChars[0] ^= 1;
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
      public void handle(DBDriversMsg msg);
    }
}
