/*
 * Holds the account authorization limits: the maximum number of attempts, a maximum timeout and a
 * restoring timeout. Setters reject values outside their ranges, while the first two getters fall
 * back to DEFAULT_ATTEMPTS and DEFAULT_TIMEOUT when the field is still 0, as it is after the
 * no-argument constructor. toString returns a fixed display string.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {
  public static final int DEFAULT_ATTEMPTS = 3;
  /**
   * Returned by getMaxTimeout whenever no positive timeout has been stored.
   */
  public static final long DEFAULT_TIMEOUT = 60000;

  private int maxAttempts;
  private long maxTimeout;
  private long restoringTimeout;

  /**
   * Messages chosen by index: 0 for the max timeout check, 1 as the toString text, 2 for the
   * restoring timeout check, 3 for the attempts check.
   */
  private static final String[] messages = {
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
  };

  public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
    setMaxAttempts(maxAttempts);
    setMaxTimeout(maxTimeout);
    setRestoringTimeout(restoringTimeout);
  }

  public AccountAuthorizationServiceDescriptor() {
  }

  public int getMaxAttempts() {
    // A fresh instance from the no-argument constructor returns 3 here, because maxAttempts is
    // still 0 and setMaxAttempts never stores 0.
    return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
  }

  public void setMaxAttempts(int maxAttempts) {
    Assert.greater(maxAttempts, 0L, messages[3]);
    this.maxAttempts = maxAttempts;
  }

  public long getMaxTimeout() {
    return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
  }

  public void setMaxTimeout(long maxTimeout) {
    Assert.greater(maxTimeout, 0L, messages[0]);
    this.maxTimeout = maxTimeout;
  }

  public long getRestoringTimeout() {
    // No fallback here: an unset restoring timeout reads as 0, a value the setter also accepts.
    return restoringTimeout;
  }

  public void setRestoringTimeout(long restoringTimeout) {
    Assert.greaterOrEqual(restoringTimeout, 0L, messages[2]);
    this.restoringTimeout = restoringTimeout;
  }

  @Override
  public String toString() {
    return messages[1];
  }

   private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 101;
    return chars;
  }

  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 68;
          break;
        case 1:
          chars[i] ^= 4;
          break;
        case 2:
          chars[i] ^= 119;
          break;
        case 3:
          chars[i] ^= 110;
          break;
        default:
          chars[i] ^= 101;
          break;
      }
    }
    return new String(chars).intern();
  }
}
