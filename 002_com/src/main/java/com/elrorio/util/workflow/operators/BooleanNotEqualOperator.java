package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>not equals</i> operator compares the two provided <code>boolean</code>s,
 * these values must be {@link Boolean} objects. The result of the compare operation
 * is a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the two provided
 * values are not logically equals, {@link Boolean#FALSE Boolean.FALSE} otherwise.
 * If any of the provided operands is <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class BooleanNotEqualOperator implements BinaryOperator {

  /**
   * Creates a new BooleanNotEqualOperator object.
   */
  public BooleanNotEqualOperator() {

  }

  /**
   * Compares the two provided <code>boolean</code> values.
   * 
   * @param first a {@link Boolean} object to compare with.
   * @param second another {@link Boolean} object to compare with.
   * @return a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the
   *         provided values are not equals, {@link Boolean#FALSE Boolean.FALSE}
   *         otherwise. If any of the two parameters is <code>null</code>, the
   *         result is {@link Boolean#FALSE Boolean.FALSE}.
   * @see BooleanNotEqualOperator
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    return ((Boolean) first).booleanValue() != ((Boolean) second)
        .booleanValue() ? Boolean.TRUE : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = '2';
        break;
      case 1:  c = 'D';
        break;
      case 2:  c = 'z';
        break;
      case 3:  c = '&';
        break;
      default: c = 'm';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 'm';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
