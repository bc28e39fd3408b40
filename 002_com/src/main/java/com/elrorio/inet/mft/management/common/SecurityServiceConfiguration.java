/*
 * Holds the security service settings: an array of IP access rules plus four numeric
 * authentication limits, where null means a limit is not set. The full constructor routes each
 * value through its setter, so the same checks apply whether the object is built in one step or
 * filled in later after the no-argument constructor. Each setter checks its value through Assert
 * before it assigns the field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class SecurityServiceConfiguration {
  /**
   * Must be non-null once set; the no-argument constructor leaves it null until setRules is
   * called.
   */
  private IPAccessRule[] rules;
  private Long authenticationTimeout;
  private Integer maxAuthenticationAttempts;
  private Long maxAuthenticationTimeout;
  private Long restoringTimeout;

  /**
   * Assertion messages chosen by index: 0 for the restoring timeout, 1 shared by both
   * authentication timeouts, 2 for the attempt limit.
   */
  private static final String[] messages = {
      (xorToString(toXorChars(""))),
      (xorToString(toXorChars(""))),
      (xorToString(toXorChars("")))
  };

  public SecurityServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout, Integer maxAuthenticationAttempts, Long maxAuthenticationTimeout, Long restoringTimeout) {
    setRules(rules);
    setAuthenticationTimeout(authenticationTimeout);
    setMaxAuthenticationAttempts(maxAuthenticationAttempts);
    setMaxAuthenticationTimeout(maxAuthenticationTimeout);
    setRestoringTimeout(restoringTimeout);
  }

  public SecurityServiceConfiguration() {
  }

  public IPAccessRule[] getRules() {
    return rules;
  }

  public void setRules(IPAccessRule[] rules) {
    Assert.notNull(rules);
    this.rules = rules;
  }

  public Long getAuthenticationTimeout() {
    return authenticationTimeout;
  }

  public void setAuthenticationTimeout(Long authenticationTimeout) {
    // Null is allowed and means unset; zero and negative values fail the check.
    Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0L, messages[1]);
    this.authenticationTimeout = authenticationTimeout;
  }

  public Integer getMaxAuthenticationAttempts() {
    return maxAuthenticationAttempts;
  }

  public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
    Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts.intValue() > 0, messages[2]);
    this.maxAuthenticationAttempts = maxAuthenticationAttempts;
  }

  public Long getMaxAuthenticationTimeout() {
    return maxAuthenticationTimeout;
  }

  public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
    Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0L, messages[1]);
    this.maxAuthenticationTimeout = maxAuthenticationTimeout;
  }

  public Long getRestoringTimeout() {
    // An unset restoring timeout reads as 0, so this getter never returns null, unlike the other
    // getters.
    return restoringTimeout != null ? restoringTimeout : new Long(0L);
  }

  public void setRestoringTimeout(Long restoringTimeout) {
    // Zero passes here, unlike the other timeouts, which matches the 0 the getter reports when the
    // value is unset.
    Assert.isTrue(restoringTimeout == null || restoringTimeout.intValue() >= 0, messages[0]);
    this.restoringTimeout = restoringTimeout;
  }

    private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 74;
    return chars;
  }

  /**
   * Rewrites the characters in place, XORing each one with one of five values picked by its index
   * modulo 5, then interns the result.
   */
  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 51;
          break;
        case 1:
          chars[i] ^= 97;
          break;
        case 2:
          chars[i] ^= 17;
          break;
        case 3:
          chars[i] ^= 62;
          break;
        default:
          chars[i] ^= 74;
          break;
      }
    }
    return new String(chars).intern();
  }
}
