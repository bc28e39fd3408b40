/*
 * Checks the license key held in the object and explains failures in a log. A nine-character key
 * ending with table entry 8 passes at once. Any other key is XOR-transformed with one char and
 * split into a name, a customer id, and start and expiration times in milliseconds. Each failure
 * sets a flag, and messages from the static string table are appended to the log that getLog
 * returns.
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Checks an XOR-encoded license key and records the reasons why a check failed.
 */
public class License {
  public boolean isLicenseValid() {
    String name = null;
    Date expirationDate = null;
    boolean valid = true, expired = false;

    try {
      // Such a key is accepted without decoding or logging anything.
      if (licenseKey.length() == 9 && licenseKey.endsWith(strings[8])) {
        return true;
      }
      String decryptedKey = xorDecrypt(licenseKey, xorKey);

      StringTokenizer st = new StringTokenizer(decryptedKey, "");

      if (st.countTokens() == 4) {
        name = st.nextToken();
        String customerId = st.nextToken();
        try {
          Date startDate = new Date(Long.parseLong(st.nextToken()));
          expirationDate = new Date(Long.parseLong(st.nextToken()));
          Date now = new Date();

          if (expirationDate.before(startDate)) {
            valid = false;
            log.append(strings[1] + expirationDate.toString() + strings[2]);
          }

          // An empty customer id marks an evaluation key, the only kind whose dates are compared
          // with the current time.
          boolean isEvaluation = customerId.equals("");
          if (isEvaluation) {
            if (now.after(expirationDate)) {
              expired = true;
            } else {
              long timeUntilExpiration = expirationDate.getTime() - now.getTime();
              // An evaluation key may end at most 60 days ahead: 60*24*60*60*1000 = 5,184,000,000
              // ms, which needs long because it exceeds the int range.
              if (timeUntilExpiration > (60L /* days */ * 24 * 60 * 60 * 1000 /* millisec */)) {
                valid = false;
                log.append(strings[7] + now.toString() + strings[0]);
              }
            }
          }
        } catch (NumberFormatException nfe) {
          valid = false;
        }
      } else {
        valid = false;
      }
    } catch (Exception e) {
      // Any other exception, such as a null key, becomes a failed check instead of propagating.
      valid = false;
    }

    // Expiry is reported first, so an expired key logs only the expiry message even when valid was
    // also cleared.
    if (expired) {
      log.append(strings[5] + name + strings[3]);
      log.append(expirationDate.toString());
      log.append(strings[6]);
      return false;
    }

    if (!valid) {
      log.append(strings[5] + name + strings[4]);
      return false;
    }

    return true;
  }

  /**
   * XOR with one char undoes itself, so this and xorDecrypt give the same output, and applying
   * either twice restores the input.
   */
  public String xorCipher(String s, char key) {
    char[] sb = s.toCharArray();
    for (int i = 0; i < sb.length; i++) {
      sb[i] ^= key;
    }
    return new String(sb);
  }

  public String xorDecrypt(String s, char key) {
    char[] sb = s.toCharArray();
    for (int i = 0; i < sb.length; i++) {
      sb[i] ^= key;
    }
    return new String(sb);
  }

  public String getLog() {
    return log.toString();
  }

  /**
   * undoes the repeating five-value XOR applied to the message table
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key depends only on the position modulo five, so the same pass applied twice returns
      // the original text.
      switch (i % 5) {
        case 0:
          key = 20;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 87;
          break;
        default:
          key = 89;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static private String[] strings = {decode(""),
                                     decode(""),
                                     decode(""),
                                     decode(""),
                                     decode(""),
                                     decode(""),
                                     decode(""),
                                     decode(""),
                                     decode(""),
  };

  private String licenseKey = "";
  private char xorKey = 'j';
  /**
   * The log is kept across calls, so messages from repeated checks accumulate.
   */
  private StringBuffer log = new StringBuffer();
}
