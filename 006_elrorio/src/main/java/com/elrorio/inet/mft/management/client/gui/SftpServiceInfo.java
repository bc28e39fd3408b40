/*
 * Adapts an SftpServiceDescriptor to the ServiceInfo row interface. The four column getters give
 * fixed text, the host, the port as decimal text, and a prefix string followed by the
 * authentication type. matches compares a string with the descriptor's key alias, and hasAddress
 * asks InetTools.sameBinding whether a host and port match the descriptor's own.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceInfo implements ServiceInfo {
  private final SftpServiceDescriptor descriptor;
  /**
   * Built at class load: index 0 prefixes the fourth column and index 1 is the first column's
   * fixed text.
   */
  private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

  public SftpServiceInfo(SftpServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getFirstColumnValue() {
    return strings[1];
  }

  public String getSecondColumnValue() {
    return descriptor.getHost();
  }

  public String getThirdColumnValue() {
    // Port 22, for example, becomes the text 22.
    return Integer.toString(descriptor.getPort());
  }

  public String getFourthColumnValue() {
    // A null authentication type is appended by StringBuffer as the text null.
    return new StringBuffer().append(strings[0]).append(descriptor.getAuthenticationType()).toString();
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public boolean matches(String s) {
    // Calling s.equals means a null s throws NullPointerException, while a null key alias simply
    // gives false.
    return s.equals(descriptor.getKeyAlias());
  }

  public boolean hasAddress(String s, int i) {
    // Host and port equality is left to InetTools rather than plain string comparison.
    return InetTools.sameBinding(s, i, descriptor.getHost(), descriptor.getPort());
  }

  /**
   * Only a one-character array gets the extra XOR with 69.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 69;
    }
    return chars;
  }

  /**
   * Keys 50, 60, 87, 116, 69, picked by index mod 5, are XORed in place, and the result is
   * interned.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    char[] result = chars;
    for (int i = 0; (length = length) > i; i++) {
      char[] target = result;
      int index = i;
      char ch = target[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 50;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 87;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 69;
          break;
      }
      target[index] = (char) (ch ^ key);
    }
    return new String(result).intern();
  }
}
