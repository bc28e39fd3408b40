package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>less</i> operator compares the two provided {@link Number} objects together.
 * The result of a <i>less</i> operation is a {@link Boolean} object:
 * {@link Boolean#TRUE Boolean.TRUE} if the first provided object is less than the
 * second, {@link Boolean#FALSE Boolean.FALSE} otherwise. If any of the provided
 * operands is <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class NumberLessOperator implements BinaryOperator {


  /**
   * Creates a new NumberLessOperator object.
   */
  public NumberLessOperator() {

  }

  /**
   * Performs a less operation on the two provided objects together.
   * 
   * @param first a {@link Number} object.
   * @param second another {@link Number} object.
   * @return a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the first
   *         object is less than the second, {@link Boolean#FALSE Boolean.FALSE}
   *         otherwise. If any of the two parameters is <code>null</code>, the
   *         result is {@link Boolean#FALSE Boolean.FALSE}.
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    return ((Number) first).longValue() < ((Number) second).longValue() ? Boolean.TRUE
        : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 79;
        break;
      case 1:  c = 99;
        break;
      case 2:  c = 71;
        break;
      case 3:  c = '4';
        break;
      default: c = 65;
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 65;
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
