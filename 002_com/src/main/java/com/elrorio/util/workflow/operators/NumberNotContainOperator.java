package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>not contain</i> operator determines if a string represented by the second
 * argument is not contained in the string represented by the first argument. The
 * result of the operation is a {@link Boolean} object:
 * {@link Boolean#TRUE Boolean.TRUE} if the second string is not contained
 * in the first one, {@link Boolean#FALSE Boolean.FALSE} otherwise. If any of the
 * provided operands is <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class NumberNotContainOperator implements BinaryOperator {

  /**
   * Creates a new NumberNotContainOperator object.
   */
  public NumberNotContainOperator() {

  }

  /**
   * Performs a not contain operation on the two provided objects together.
   * 
   * @param first a {@link Object} object.
   * @param second another {@link Object} object.
   * @return a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the first
   *         object does not contain the second, {@link Boolean#FALSE Boolean.FALSE}
   *         otherwise.
   * @see NumberNotContainOperator
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    return first.toString().indexOf(second.toString()) < 0 ? Boolean.TRUE
        : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 'F';
        break;
      case 1:  c = 'r';
        break;
      case 2:  c = 'x';
        break;
      case 3:  c = '}';
        break;
      default: c = 16;
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 16;
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
