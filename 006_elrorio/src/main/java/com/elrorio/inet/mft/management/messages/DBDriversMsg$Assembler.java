package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBDriversMsg$Assembler implements ManagerMsgAssembler {

  private static final int[] unpackLength = {0x5B, 0x28, 0x3B, 0x53, 0x1};

  private static final String className = decodeString(toKeyChars(""));

  public int getMessageType() {
    return 0x13;
  }

  public Class getMessageClass() {
    return DBDriversMsg.cachedClass == null
        ? (DBDriversMsg.cachedClass = DBDriversMsg.classForName(className))
        : DBDriversMsg.cachedClass;
  }

  public void store(final ManagerMsg msg, final OutputStream out) throws IOException {
    XmlObjectAssembler.store(((DBDriversMsg) msg).getDrivers(), out);
  }

  public ManagerMsg restore(final Session session, final long id, final InputStream in) throws IOException {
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
