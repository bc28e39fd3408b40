package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * A <code>Token</code> carrying a user's domain, username and password.
 */
public class AuthToken implements Token {

  /**
   * The domain name.
   */
  private String domain;

  /**
   * The user name.
   */
  private String username;

  /**
   * The password.
   */
  private String password;


  /**
   * Constructs a new AuthToken with the specified domain, username, and password.  None of these parameters can be
   * <code>null</code>; however, <code>password</code> may be a zero length string.
   *
   * @param domain   the user's domain.
   * @param username the user's username.
   * @param password the user's password.
   */
  public AuthToken(String domain, String username, String password) {
    boolean active = AuthToken.active;
    Assert.isValidString(domain);
    Assert.isValidString(username);
    Assert.notNull(password);

    this.domain = domain;
    this.username = username;
    this.password = password;
    if (active) {
      Event.flag = !Event.flag;
    }
  }

  /**
   * Returns the user's domain.
   *
   * @return the user's domain.
   */
  public String getDomain() {
    return domain;
  }

  /**
   * Returns the user's username.
   *
   * @return the user's username.
   */
  public String getUsername() {
    return username;
  }

  /**
   * Returns the user's password.
   *
   * @return the user's password.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Returns true if the specified object is equal to this token.
   *
   * @param o the object to compare against this token.
   * @return true if the two objects are equivalents.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AuthToken authToken = (AuthToken) o;

    if (!domain.equals(authToken.domain)) {
      return false;
    }
    if (!username.equals(authToken.username)) {
      return false;
    }

    return true;
  }

  /**
   * Returns the hash code for this object.
   *
   * @return the hash code for this object.
   */
  public int hashCode() {
    int result;
    result = domain.hashCode();
    result = 29 * result + username.hashCode();
    return result;
  }

  /**
   * Returns the string representation of this object.
   *
   * @return the string representation of this object.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(100);
    sb.append(labels[1]);
    sb.append(getDomain());
    sb.append(labels[0]);
    sb.append(getUsername());
    return sb.toString();
  }

  public static boolean active;

  private static final String[] labels;


  private static char[] toKeyedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= '8';
    }
    return chars;
  }


  private static String decodeToString(char[] chars) {
    for (int len = chars.length, i = 0; len > i; len = len) {
      char decoded;
      switch (i % 5) {
        case 0:
          decoded = 'j';
          break;
        case 1:
          decoded = '"';
          break;
        case 2:
          decoded = '\020';
          break;
        case 3:
          decoded = '8';
          break;
        default:
          decoded = '8';
      }
      chars[i] = (char) (chars[i] ^ decoded);
      i++;
    }
    return new String(chars).intern();
  }


  static {

    labels = new String[]{decodeToString(toKeyedChars("")), decodeToString(toKeyedChars(""))};
  }
}
