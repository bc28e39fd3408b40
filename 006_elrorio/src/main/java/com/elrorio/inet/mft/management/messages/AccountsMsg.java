/*
 * Carries an array of accounts together with a quota map as one manager message. The nested
 * Assembler writes the two objects in a fixed order through XmlObjectAssembler, and restore reads
 * them back in that same order before building a new message with the given session and id.
 * Receivers get the message through accept and the nested Handler. Display strings and the
 * Assembler's class name come from static tables decoded at class initialization with this class's
 * own XOR key arrays.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

public class AccountsMsg extends ManagerMsg {
  private final Account[] accounts;
  private final Map quotas;

  static Class cachedClass;

  /**
   * This table must come before texts, because texts is decoded during the same static
   * initialization and reads it.
   */
  private static final int[] unpackLength = {0x54, 0x05, 0x0D, 0x74, 0x4A};

  private static final String[] texts = {

    decodeString(toKeyChars("")), decodeString(toKeyChars(""))

  };

  public AccountsMsg(final Session session, final long id, final Account[] accounts, final Map quotas) {
    super(session, id);
    Assert.notNull(accounts);
    this.accounts = accounts;
    // Both the accounts array and the quota map are stored as given, without copies, and each is
    // checked with Assert.notNull first.
    Assert.notNull(quotas);
    this.quotas = quotas;
  }

  public Account[] getAccounts() {
    return accounts;
  }

  public Map getQuotas() {
    return quotas;
  }

  public String getName() {
    return texts[1];
  }

  public String getParametersString() {
    // Uses texts[0] as the prefix and texts[1] as the name, the reverse of the order
    // AccessRulesMsg uses.
    return new StringBuffer(texts[0]).append(id).toString();
  }

  /**
   * The cast requires the handler to implement AccountsMsg.Handler; any other EventHandler raises
   * ClassCastException.
   */
  protected void accept(final EventHandler handler) {
    ((AccountsMsg.Handler) handler).handle(this);
  }

  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // XOR-decodes an obfuscated string literal
  private static char[] toKeyChars(final String key) {
    final char[] keyChars = key.toCharArray();
    // Only a one-character input is changed before the table pass; inputs of any other length come
    // back untouched.
    if (keyChars.length == 1) {
      keyChars[0] ^= 0x4A;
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

      /**
       * The Assembler's own key table; its nested toKeyChars and decodeString shadow the outer
       * ones, so className is decoded with this table and key 0x40.
       */
      private static final int[] unpackLength = {0x37, 0x17, 0x76, 0x48, 0x40};

      private static final String className = decodeString(toKeyChars(""));

      public int getMessageType() {
        return 0x29;
      }

      public Class getMessageClass() {
        // Resolves the class lazily on the first call and caches it in AccountsMsg.cachedClass.
        return AccountsMsg.cachedClass == null
            ? (AccountsMsg.cachedClass = AccountsMsg.classForName(className))
            : AccountsMsg.cachedClass;
      }

      public void store(final ManagerMsg msg, final OutputStream out) throws IOException {
        AccountsMsg m = (AccountsMsg) msg;
        XmlObjectAssembler.store(m.getAccounts(), out);
        // The quotas are written after the accounts, and restore depends on that order.
        XmlObjectAssembler.store(m.getQuotas(), out);
      }

      public ManagerMsg restore(final Session session, final long id, final InputStream in) throws IOException {
        Account[] accounts = (Account[]) XmlObjectAssembler.restore(in);
        // Reads the second stored object; swapping these reads would fail the casts, because the
        // first object is the Account[].
        Map quotas = (Map) XmlObjectAssembler.restore(in);
        return new AccountsMsg(session, id, accounts, quotas);
      }

      // XOR-decodes an obfuscated string literal
      private static char[] toKeyChars(final String key) {
        final char[] keyChars = key.toCharArray();
        if (keyChars.length == 1) {
          keyChars[0] ^= 0x40;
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
      public void handle(AccountsMsg msg);
    }
}
