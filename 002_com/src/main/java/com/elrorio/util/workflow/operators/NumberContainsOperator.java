package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>contains</i> operator determines if a string represented by the second argument is 
 * contained in the string represented by the first argument. The result of the contains 
 * operation is a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the second 
 * string is contained in the first one, {@link Boolean#FALSE Boolean.FALSE} otherwise. 
 * If any of the provided operands is <code>null</code>, the expression evaluates to 
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class NumberContainsOperator implements BinaryOperator {

  /**
   * Creates a new NumberContainsOperator object.
   */
  public NumberContainsOperator() {

  }

  /**
   * Performs a contains operation on the two provided objects together.
   * 
   * @param first a {@link Object}  object.
   * @param second another {@link Object} object.
   * @return a {@link Boolean} object: <code>true</code> if a string represented by the 
   *         second argument is contained in a string represented by the first argument,
   *         <code>false</code> otherwise. If any of the two parameters is <code>null</code>, 
   *         the result is {@link Boolean#FALSE Boolean.FALSE}.
   * @see NumberContainsOperator
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    return first.toString().indexOf(second.toString()) >= 0 ? Boolean.TRUE : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 'k';
        break;
      case 1:  c = 26;
        break;
      case 2:  c = 'B';
        break;
      case 3:  c = 29;
        break;
      default: c = '5';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= '5';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
