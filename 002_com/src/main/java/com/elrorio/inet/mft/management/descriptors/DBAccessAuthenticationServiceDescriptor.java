/*
 * Holds a database URL for authentication, checked with Assert.isValidString when set, and an
 * account template name that is stored without any check. After the no-argument constructor, the
 * URL getter reports an empty string rather than null. toString returns a fixed display name.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
  private String url;
  private String accountTemplate;

  private static final String displayName = (xorToString(toXorChars("")));

  public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
    setUrl(url);
    setAccountTemplate(accountTemplate);
  }

  public DBAccessAuthenticationServiceDescriptor() {
  }

  public String getUrl() {
    // Only the no-argument constructor can leave the URL null, because setUrl checks every value
    // it stores.
    return url != null ? url : "";
  }

  public void setUrl(String url) {
    Assert.isValidString(url);
    this.url = url;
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
      if (chars.length == 1) chars[0] ^= 69;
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
            chars[i] ^= 91;
            break;
          case 1:
            chars[i] ^= 112;
            break;
          case 2:
            chars[i] ^= 68;
            break;
          case 3:
            chars[i] ^= 28;
            break;
          default:
            chars[i] ^= 69;
            break;
        }
      }
      return new String(chars).intern();
    }
}
