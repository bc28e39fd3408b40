/*
 * Holds the class name of a custom authentication implementation, checked with
 * Assert.isValidString when set, and an account template name that is stored without any check.
 * After the no-argument constructor, the class name getter reports an empty string rather than
 * null. toString returns a fixed display name.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
  private String authenticationClassName;
  private String accountTemplate;

  private final static String displayName = (xorToString(toXorChars("")));

  public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
    setAuthenticationClassName(authenticationClassName);
    setAccountTemplate(accountTemplate);
  }

  public CustomAuthenticationServiceDescriptor() {
  }

  public String getAuthenticationClassName() {
    // Only the no-argument constructor can leave the field null, because the setter checks every
    // value it stores.
    return authenticationClassName != null ? authenticationClassName : "";
  }

  public void setAuthenticationClassName(String authenticationClassName) {
    // The value must pass Assert.isValidString before it is assigned.
    Assert.isValidString(authenticationClassName);
    this.authenticationClassName = authenticationClassName;
  }

  public String getAccountTemplate() {
    return accountTemplate;
  }

  public void setAccountTemplate(String accountTemplate) {
		// No check: null is stored and returned unchanged by getAccountTemplate.
		this.accountTemplate = accountTemplate;
	}

  public void setAccountsDirectory(String accountsDirectory) {
  }

  @Override
  public String toString() {
    return displayName;
  }

    private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) chars[0] ^= 65;
      return chars;
    }

    /**
     * XORs each character in place with a value picked by its index modulo 5, then interns the
     * result.
     */
    private static String xorToString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
        switch (i % 5) {
          case 0:
            chars[i] ^= 42;
            break;
          case 1:
            chars[i] ^= 58;
            break;
          case 2:
            chars[i] ^= 27;
            break;
          case 3:
            chars[i] ^= 28;
            break;
          default:
            chars[i] ^= 65;
            break;
        }
      }
      return new String(chars).intern();
    }
}
