package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * A <i>or</i> performs a logical or on the two provided <code>boolean</code>s,
 * these values must be {@link Boolean} objects. The result of a <i>or</i>
 * operation is a {@link Boolean} object. If any of the provided operands is
 * <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class BooleanOrOperator implements BinaryOperator {


  /**
   * Creates a new BooleanOrOperator object.
   */
  public BooleanOrOperator() {
  }

  /**
   * Performs a logical or on the two provided <code>boolean</code> objects.
   * 
   * @param first a {@link Boolean} object.
   * @param second another {@link Boolean} object.
   * @return a {@link Boolean} object, the result of the logical or on the two
   *         provided <code>boolean</code> objects: <code>true</code> if any of the
   *         parameters is provided as <code>true</code>, otherwise
   *         <code>false</code>. If any of the two parameters is <code>null</code>,
   *         the result is {@link Boolean#FALSE Boolean.FALSE}.
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    boolean a = (Boolean) first;
    boolean b = (Boolean) second;
    return !a && !b ? Boolean.FALSE : Boolean.TRUE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 30;
        break;
      case 1:  c = 6;
        break;
      case 2:  c = 38;
        break;
      case 3:  c = '|';
        break;
      default: c = 'h';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 'h';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
