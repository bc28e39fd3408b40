package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DefaultConfigurationsMsg extends ManagerMsg {
  private final Configuration[] configurations;

  static Class cachedClass;

  private static final int[] unpackLength = {0x50, 0x14, 0x62, 0x44, 0x5};

  private static final String[] texts = {

    decodeString(toKeyChars("")), decodeString(toKeyChars(""))

  };

  public DefaultConfigurationsMsg(final Session session, final long id, final Configuration[] configurations) {
    super(session, id);
    Assert.notNull(configurations);
    this.configurations = configurations;
  }

  public Configuration[] getConfigurations() {
    return configurations;
  }

  public String getName() {
    return texts[0];
  }

  public String getParametersString() {
    return new StringBuffer(texts[1]).append(id).toString();
  }

  protected void accept(final EventHandler handler) {
    ((DefaultConfigurationsMsg$Handler) handler).handle(this);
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
      keyChars[0] ^= 5;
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
