package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>equals</i> operator compares the two provided <code>boolean</code>s, these
 * values must be {@link Boolean} objects. The result of the compare operation is a
 * {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the two provided values
 * are logically equals, {@link Boolean#FALSE Boolean.FALSE} otherwise. If any of the
 * provided operands is <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class BooleanEqualsOperator implements BinaryOperator {


  /**
   * Creates a new BooleanEqualsOperator object.
   */
  public BooleanEqualsOperator() {

  }

  /**
   * Compares the two provided <code>boolean</code> values.
   * 
   * @param first a {@link Boolean} object to compare with.
   * @param second another {@link Boolean} object to compare with.
   * @return a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the
   *         provided values are equals, {@link Boolean#FALSE Boolean.FALSE} otherwise.
   *         If any of the two parameters is <code>null</code>, the result is
   *         {@link Boolean#FALSE Boolean.FALSE}.
   * @see BooleanEqualsOperator
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    return ((Boolean) first).booleanValue() == ((Boolean) second)
        .booleanValue() ? Boolean.TRUE : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 'V';
        break;
      case 1:  c = '.';
        break;
      case 2:  c = '}';
        break;
      case 3:  c = 2;
        break;
      default: c = '2';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= '2';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
