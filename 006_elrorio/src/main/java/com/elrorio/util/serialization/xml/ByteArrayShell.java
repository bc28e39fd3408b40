package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class ByteArrayShell {

  private byte[] data;
  static Class cl;
  public static boolean enabled;

  public ByteArrayShell(byte[] data) {
    Assert.notNull(data);
    this.data = data;
  }

  public ByteArrayShell(String s) {
    this(Base64Format.parseData(s));
  }

  public ByteArrayShell() {
    this(new byte[0]);
  }

  public byte[] toByteArray() {
    return data;
  }

  public String toString() {
    return Base64Format.formatData(data);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError e2 = new NoClassDefFoundError();
      throw (NoClassDefFoundError) e2.initCause(e);
    }
  }
}
