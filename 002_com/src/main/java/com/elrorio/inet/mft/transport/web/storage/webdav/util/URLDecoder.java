/*
 * Decodes percent-escaped text back into characters. decode copies ordinary characters as they are
 * and hands each run of %XX escapes to decodeChar, which gathers the run's bytes and converts them
 * together in the charset named by messages[2]. The messages array is built when the class loads.
 * Malformed escapes end in IllegalArgumentException, and an unknown charset name surfaces as
 * UnsupportedEncodingException.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.UnsupportedEncodingException;

public class URLDecoder {
  private static final String[] messages = new String[]{decodeToString(toKeyedChars("")), decodeToString(toKeyedChars("")),
    decodeToString(toKeyedChars(""))};

  /**
   * Returns the decoded string, and '+' is copied like any other character. decodeChar returns the
   * index just past the escapes it consumed, so the loop resumes there.
   */
  public String decode(String str) throws UnsupportedEncodingException {
    int flag = URLEncoder.flag;
    StringBuffer decoded = new StringBuffer();
    int len = str.length();
    int i = 0;
    while (i < len) {
      char c_i = str.charAt(i);
      if (c_i == '%') {
        i = decodeChar(i, str, decoded);
        if (flag != 0) {
          decoded.append(c_i);
          i++;
        }

      } else {
        decoded.append(c_i);
        i++;
      }

      if (flag != 0) {
        break;
      }
    }
    return decoded.toString();
  }


  /**
   * For "a%41%42b" at pos 1, the buffer holds (8 - 1) / 3 = 2 bytes, the loop reads 0x41 and 0x42,
   * stops at 'b' and returns 7. Each escape takes three characters, so (len - pos) / 3 slots hold
   * any run.
   */
  private int decodeChar(int aI_currentPos, String aS_str, StringBuffer aSB_decoded)
    throws UnsupportedEncodingException {
    int flag = URLEncoder.flag;
    int pos = aI_currentPos;
    int len = aS_str.length();
    char c = aS_str.charAt(pos);
    try {
      byte[] buf = new byte[(len - pos) / 3];
      int k = 0;
      while ((pos + 2 < len) && (c == '%')) {
        String subString = aS_str.substring(pos + 1, pos + 3);
        int i = Integer.parseInt(subString, 16);
        buf[k++] = (byte) i;
        pos += 3;
        if (pos >= len) {
          continue;
        }
        c = aS_str.charAt(pos);
        if (flag != 0) {
          break;
        }
      }

      if ((pos < len) && (c == '%')) {
        // a '%' remains near the end without two hex digits to process.
        throw new IllegalArgumentException(messages[1]);
      }

      // Converting all collected bytes in one call keeps a character spread over several escapes
      // together.
      String tmpStr = new String(buf, 0, k, messages[2]);
      aSB_decoded.append(tmpStr);
      return pos;
    } catch (NumberFormatException ex) {
      // A non-hex pair such as "%zz" fails in Integer.parseInt and is rethrown with the parser's
      // message appended to messages[0].
      throw new IllegalArgumentException(messages[0] + ex.getMessage());
    }
  }


  private static char[] toKeyedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'G';
    }
    return chars;
  }


  /**
   * XORs each char in place with one of five keys picked by index mod 5 and returns the interned
   * result.
   */
  private static String decodeToString(char[] chars) {
    for (int len = chars.length, i = 0; len > i; len = len) {
      char decoded;
      switch (i % 5) {
        case 0:
          decoded = 'O';
          break;
        case 1:
          decoded = '$';
          break;
        case 2:
          decoded = '\023';
          break;
        case 3:
          decoded = '7';
          break;
        default:
          decoded = 'G';
      }
      chars[i] = (char) (chars[i] ^ decoded);
      i++;
    }
    return new String(chars).intern();
  }
}
