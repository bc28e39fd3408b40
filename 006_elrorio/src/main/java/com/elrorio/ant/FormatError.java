/*
 * Defines an unchecked Error that carries an integer code and a message describing where text
 * failed to match. buildMessage assembles that message from column and position numbers, fixed
 * pieces from the strings table, and text made printable by escape. The strings table is filled
 * once, when the class initializes, by passing each entry through decodeChars and then decode.
 */
package com.elrorio.ant;

public class FormatError extends Error {
  
  static final int LEVEL_NONE = 0;
  static final int LEVEL_LOW = 1;
  static final int LEVEL_MEDIUM = 2;
  static final int LEVEL_HIGH = 3;
  
  /**
   * Set only by the two constructors that take a code; the no-argument constructor leaves it 0.
   */
  int code;
  
  protected static final String escape(String str) {
    StringBuffer result = new StringBuffer();
    int i = 0;
    // Each character is handled on its own: named control characters and quotes map to fixed table
    // entries, and NUL (0) is dropped entirely.
    while (i < str.length()) {
      switch (str.charAt(i)) {
        case '\n':   result.append(strings[7]);     break;
        case '\r':   result.append(strings[5]);     break;
        case '\t':   result.append(strings[1]);     break;
        case '\f':   result.append(strings[8]);     break;
        case '\b':   result.append(strings[4]);     break;
        case 0:      break;
        case '"':    result.append(strings[6]);     break;
        case '\'':   result.append(strings[2]);     break;
        case '\\':   result.append(strings[3]);     break;
        default:
          int code;
          // Any other character below 0x20 or above 0x7e is written as strings[9] plus the last
          // four characters of strings[0] followed by its hex code; for 0x1F that hex part is
          // "1f".
          if ((code = (int) str.charAt(i)) < 0x20 || code > 0x7e) {
            String s = strings[0]+Integer.toString(code, 16);
            result.append(strings[9] + s.substring(s.length()-4, s.length()));
          } else {
            result.append(str.charAt(i));
          }
      }
      i++;
    }
    return result.toString();
  }
  
  protected static String buildMessage(boolean isToken, int row, int col, int pos, String value, char c) {
    // The row argument does not appear in the message. When isToken is false, the message shows
    // the escaped expected character and its numeric code, for example 65 for 'A'.
    return strings[15] + col + strings[10] + pos + strings[12] + (isToken ? strings[13] : ("" + escape(String.valueOf(c)) + "" + strings[16] + (int) c + strings[11])) + strings[14] + escape(value) + "";
  }
  
  public String getMessage() {
    return super.getMessage();
  }
  
  public FormatError() {
  }
  
  public FormatError(String msg, int code) {
    super(msg);
    this.code = code;
  }
  
  public FormatError(boolean isToken, int row, int col, int pos, String value, char expectedChar, int code) {
    // Builds the message first and passes it on, so the code field is set the same way as in the
    // two-argument constructor.
    this(buildMessage(isToken, row, col, pos, value, expectedChar), code);
  }

  private static final String[] strings = new String[] {
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars(""))
  };

  private static char[] decodeChars(String ret) {
    char[] text = ret.toCharArray();
    if (text.length == 1) {
      text[0] ^= 0x5d;
    }
    return text;
  }

  /**
   * Each character is XORed with a key picked by its index mod 5, cycling 101, 24, 54, 47, 93;
   * index 7 gives 7 % 5 = 2, so key 54. A one-character input has already been XORed with 0x5d in
   * decodeChars.
   */
  private static String decode(char[] text) {
    int diff = 101;
    int len = text.length;
    for (int i = 0; i < len; i++) {
      switch (i % 5) {
        case 0:
          diff = 101;
          break;
        case 3:
          diff = 47;
          break;
        case 1:
          diff = 24;
          break;
        case 2:
          diff = 54;
          break;
        default:
          diff = 93;
      }
      text[i] ^= diff;
    }
    return new String(text).intern();
  }

}
