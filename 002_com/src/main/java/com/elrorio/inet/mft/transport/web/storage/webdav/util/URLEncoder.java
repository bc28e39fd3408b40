/*
 * Percent-encodes text. Characters marked in the safeCharacters bit set pass through unchanged.
 * Every other character is turned into bytes with the charset named by charsetName and written as
 * one uppercase %XX group per byte. The constructor marks ASCII letters and digits as safe, and
 * addSafeCharacter can mark more before encode is called.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class URLEncoder {
  /**
   * One bit per char value 0 to 255; a set bit means the character is written without escaping.
   */
  protected BitSet safeCharacters;
  public static int flag;
  private static final String charsetName = decodeToString(toKeyedChars(""));

  public URLEncoder() {
    int flag = URLEncoder.flag;
    this.safeCharacters = new BitSet(256);

    char c = 'a';
    while (c <= 'z') {
      this.addSafeCharacter(c);
      c++;
      if (flag != 0) {
        Event.flag = !Event.flag;
        break;
      }
    }

    char c1 = 'A';
    while (c1 <= 'Z') {
      this.addSafeCharacter(c1);
      c1++;
      if (flag != 0) {
        break;
      }
    }

    char c2 = '0';
    while (c2 <= '9') {
      this.addSafeCharacter(c2);
      c2++;
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * Affects every later encode call on this instance.
   */
  public void addSafeCharacter(char c) {
    this.safeCharacters.set(c);
  }

  public String encode(String str) throws UnsupportedEncodingException {
    int flag = URLEncoder.flag;
    StringBuffer encoded = new StringBuffer(str.length());

    int i = 0;

    while (i < str.length()) {
      char c_i = str.charAt(i);
      boolean isSafe = this.safeCharacters.get(c_i & 255);
      if (isSafe) {
        encoded.append(c_i);
      }
      if (!isSafe || flag != 0) {
        String tmpStr = Character.toString(c_i);
        // A character may yield several bytes, and each one becomes its own %XX group, so a
        // two-byte result adds six characters.
        byte[] bytes = tmpStr.getBytes(charsetName);
        int k = 0;

        while (k < bytes.length) {
          encoded.append('%');
          // Masking turns a negative byte such as -1 into 255; for 0x0A, 0x10A formats as "10a",
          // dropping the leading 1 and upper-casing gives "0A".
          int c1 = bytes[k] & 0xff;
          // always two hex digits per byte
          String hex = Integer.toHexString(c1 | 0x100).substring(1);
          encoded.append(hex.toUpperCase());
          ++k;
          if (flag != 0) {
            break;
          }
        }
      }

      ++i;
      if (flag != 0) {
        break;
      }
    }

    return encoded.toString();
  }


  /**
   * XORs a single-character input with an extra key before decodeToString applies its five
   * rotating keys.
   */
  private static char[] toKeyedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= '5';
    }
    return chars;
  }


  private static String decodeToString(char[] chars) {
    for (int len = chars.length, i = 0; len > i; len = len) {
      char decoded;
      switch (i % 5) {
        case 0:
          decoded = 'f';
          break;
        case 1:
          decoded = '>';
          break;
        case 2:
          decoded = '$';
          break;
        case 3:
          decoded = '`';
          break;
        default:
          decoded = '5';
      }
      chars[i] = (char) (chars[i] ^ decoded);
      i++;
    }
    return new String(chars).intern();
  }
}
