/*
 * Carries the default configurations as an array of Configuration descriptors inside a manager
 * message. The nested Assembler writes the array through XmlObjectAssembler, and restore reads it
 * back and wraps it in a new message for the given session and id. Delivery runs through accept,
 * which passes the message to the nested Handler. Strings for display and for the Assembler's
 * class lookup are decoded at class initialization by XORing characters against key tables kept
 * separately for the outer and the nested class.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DefaultConfigurationsMsg extends ManagerMsg {
  private final Configuration[] configurations;

  static Class cachedClass;

  /**
   * Declaration order matters: texts, declared below, is decoded during the same static
   * initialization and reads this table.
   */
  private static final int[] unpackLength = {0x50, 0x14, 0x62, 0x44, 0x5};

  private static final String[] texts = {

    decodeString(toKeyChars("")), decodeString(toKeyChars(""))

  };

  public DefaultConfigurationsMsg(final Session session, final long id, final Configuration[] configurations) {
    super(session, id);
    Assert.notNull(configurations);
    // The array is not copied, so later changes the caller makes to it show up in
    // getConfigurations.
    this.configurations = configurations;
  }

  public Configuration[] getConfigurations() {
    return configurations;
  }

  public String getName() {
    return texts[0];
  }

  public String getParametersString() {
    // The result is the texts[1] prefix followed by the decimal id; getName uses texts[0].
    return new StringBuffer(texts[1]).append(id).toString();
  }

  /**
   * Only handlers implementing DefaultConfigurationsMsg.Handler are accepted; any other type
   * raises ClassCastException at the cast.
   */
  protected void accept(final EventHandler handler) {
    ((DefaultConfigurationsMsg.Handler) handler).handle(this);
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
    if (keyChars.length == 1) {
      // A one-character input is XORed with 5 before the table pass; longer input is left as it
      // is.
      keyChars[0] ^= 5;
    }
    return keyChars;
  }

  private static String decodeString(final char[] seq) {
    int n = seq.length;
    char[] arr = seq;
    for (int i = 0; n > i; i++)
      arr[i] = (char) (arr[i] ^ unpackLength[i % unpackLength.length]);
    // Interning means equal decoded strings share one String instance.
    return new String(arr).intern();
  }

    public static class Assembler implements ManagerMsgAssembler {

      /**
       * Key table for the Assembler alone; the nested decodeString reads this table rather than
       * the outer one.
       */
      private static final int[] unpackLength = {0x52, 0x6C, 0x4B, 0x2C, 0x6E};

      private static final String className = decodeString(toKeyChars(""));

      public int getMessageType() {
        return 0x16;
      }

      public Class getMessageClass() {
        // Resolved once and cached in the outer class's static field; a failed lookup surfaces as
        // a NoClassDefFoundError from classForName.
        return DefaultConfigurationsMsg.cachedClass == null
            ? (DefaultConfigurationsMsg.cachedClass = DefaultConfigurationsMsg.classForName(className))
            : DefaultConfigurationsMsg.cachedClass;
      }

      public void store(final ManagerMsg msg, final OutputStream out) throws IOException {
        XmlObjectAssembler.store(((DefaultConfigurationsMsg) msg).getConfigurations(), out);
      }

      public ManagerMsg restore(final Session session, final long id, final InputStream in) throws IOException {
        // Reads the one object that store writes and requires it to be a Configuration[].
        Configuration[] configurations = (Configuration[]) XmlObjectAssembler.restore(in);
        return new DefaultConfigurationsMsg(session, id, configurations);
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
      public void handle(DefaultConfigurationsMsg msg);
    }
}
