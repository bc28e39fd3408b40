/*
 * Describes the account-based authentication service. It carries no settings of its own; toString
 * returns a fixed display name, built once when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
  private static final String displayName = (xorToString(toXorChars("")));

  @Override
  public String toString() {
    return displayName;
  }

     private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) chars[0] ^= 20;
      return chars;
    }

    /**
     * XORs each character in place with a value picked by its index modulo 5, then interns the
     * result so every use shares one instance.
     */
    private static String xorToString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
        switch (i % 5) {
          case 0:
            chars[i] ^= 63;
            break;
          case 1:
            chars[i] ^= 74;
            break;
          case 2:
            chars[i] ^= 121;
            break;
          case 3:
            chars[i] ^= 105;
            break;
          default:
            chars[i] ^= 20;
            break;
        }
      }
      return new String(chars).intern();
    }
}
