package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>equals</i> operator compares the two provided <code>long</code>s, these
 * values must be {@link Number} objects. The result of the compare operation is a
 * {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the two provided values
 * are logically equals, {@link Boolean#FALSE Boolean.FALSE} otherwise. If any of the
 * provided operands is <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class NumberEqualsOperator implements BinaryOperator {

  /**
   * Creates a new NumberEqualsOperator object.
   */
  public NumberEqualsOperator() {

  }

  /**
   * Compares the two provided <code>Number</code> values.
   * 
   * @param first a {@link Number} object to compare with.
   * @param second another {@link Number} object to compare with.
   * @return a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the
   *         provided values are equals, {@link Boolean#FALSE Boolean.FALSE}
   *         otherwise. If any of the two parameters is <code>null</code>, the
   *         result is {@link Boolean#FALSE Boolean.FALSE}.
   * @see NumberEqualsOperator
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    return ((Number) first).longValue() == ((Number) second).longValue() ? Boolean.TRUE : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 'b';
        break;
      case 1:  c = 2;
        break;
      case 2:  c = 3;
        break;
      case 3:  c = 30;
        break;
      default: c = '6';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= '6';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
