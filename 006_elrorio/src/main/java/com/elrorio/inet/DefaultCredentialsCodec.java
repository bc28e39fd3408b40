/*
 * Ties one type string to one command class. getType returns strings[2]. getClasses and write load
 * the class named by strings[0] once and cache it in foo. write sends no bytes and only asserts
 * that the packet is exactly that class, with strings[1] as the message. read consumes nothing
 * from the stream and builds DefaultCredentials from the session and the two ids.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DefaultCredentialsCodec implements TypedProtocolHandler {

  static Class foo;
  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };

  public String getType() {
    return strings[2];
  }

  public Class[] getClasses() {
    return new Class[]{foo == null ? (foo = loadClass(strings[0])) : foo};
  }

  public void write(Command packet, OutputStream out) throws IOException {
    // Compares exact classes, so a subclass of the expected command fails the assertion.
    Assert.areEqual(packet.getClass(), foo == null ? (foo = loadClass(strings[0])) : foo, strings[1]);
  }

  public Command read(Session session, byte[] sessionId, byte[] ownerUUID, InputStream in)
      throws IOException {
    return new DefaultCredentials(session, sessionId, ownerUUID);
  }


  static Class loadClass(String name) {
    Class hc, tc;

    try {
      hc = Class.forName(name);
      tc = hc;
    } catch (ClassNotFoundException nfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(nfe);
    }

    return tc;
  }
  /**
   * Only a one-char string is XORed here; longer ones pass through to xorDecode unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2e;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x2;
          break;
        case 1:
          key = 0x44;
          break;
        case 2:
          key = 0x15;
          break;
        case 3:
          key = 0x54;
          break;
        default:
          key = 0x2e;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}
