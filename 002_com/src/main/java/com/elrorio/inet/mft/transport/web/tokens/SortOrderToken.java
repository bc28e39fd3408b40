/*
 * Holds a non-negative column index and a sort direction. Equality and hashing use both fields, so
 * tokens for the same column and direction are interchangeable as map keys.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {
  private int column;
  private boolean ascending;


  public SortOrderToken(int column, boolean ascending) {
    // A negative column fails the Assert check with messages[2]. The static block that fills
    // messages runs at class initialization, before any constructor call.
    Assert.greaterOrEqual(column, 0L, messages[2]);
    this.column = column;
    this.ascending = ascending;
  }

  public boolean isAscending() {
    return ascending;
  }

  public int getColumn() {
    return column;
  }


  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SortOrderToken sortOrderToken = (SortOrderToken) o;

    if (column != sortOrderToken.column) {
      return false;
    }
    if (ascending != sortOrderToken.ascending) {
      return false;
    }

    return true;
  }


  /**
   * Column 3 ascending gives 29 * 3 + 1 = 88, and column 3 descending gives 87.
   */
  public int hashCode() {
    int result;
    result = column;
    result = 29 * result + (ascending ? 1 : 0);
    return result;
  }


  /**
   * Appends getClass(), which renders through Class.toString, followed by the direction flag
   * between the fixed message parts.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(50);
    sb.append(messages[0]);
    sb.append(getClass());
    sb.append(messages[1]);
    sb.append(isAscending());
    return sb.toString();
  }


  private static final String[] messages;


  /**
   * A one-character input is XORed with an extra key before the five rotating keys in
   * decodeToString.
   */
  private static char[] toKeyedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 's';
    }
    return chars;
  }


  private static String decodeToString(char[] chars) {
    for (int len = chars.length, i = 0; len > i; len = len) {
      char decoded;
      switch (i % 5) {
        case 0:
          decoded = '6';
          break;
        case 1:
          decoded = 'N';
          break;
        case 2:
          decoded = '?';
          break;
        case 3:
          decoded = '\025';
          break;
        default:
          decoded = 's';
      }
      chars[i] = (char) (chars[i] ^ decoded);
      i++;
    }
    return new String(chars).intern();
  }


  static {

    messages = new String[]{decodeToString(toKeyedChars("")), decodeToString(toKeyedChars("")),
      decodeToString(toKeyedChars(""))};
  }
}
