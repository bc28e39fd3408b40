package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A <i>matches</i> operator uses the second argument (which must be a string) as a
 * regular expression and determines if the first argument matches to this regular
 * expression.
 * The result of the match operation is a {@link Boolean} object:
 * {@link Boolean#TRUE Boolean.TRUE} if the regular expression matches to the first
 * operand, {@link Boolean#FALSE Boolean.FALSE} otherwise. If any of the provided
 * operands is <code>null</code>, the expression evaluates to
 * {@link Boolean#FALSE Boolean.FALSE}.
 * 
 */
public final class NumberMatchesOperator implements BinaryOperator {

  /**
   * Creates a new NumberMatchesOperator object.
   */
  public NumberMatchesOperator() {
  }

  /**
   * Performs a matches operation on the two provided objects together.
   * 
   * @param first a {@link Object} object.
   * @param second another {@link String} object.
   * @return a {@link Boolean} object: {@link Boolean#TRUE Boolean.TRUE} if the regular
   *         expression matches to the first operand, {@link Boolean#FALSE
   *         Boolean.FALSE} otherwise. If any of the two parameters is
   *         <code>null</code>, the result is {@link Boolean#FALSE Boolean.FALSE}.
   */
  public Object apply(Object first, Object second) {
    if(null == first || null == second) return Boolean.FALSE;
    Matcher matcher = Pattern.compile(second.toString()).matcher(first.toString());
    return matcher.matches() ? Boolean.TRUE : Boolean.FALSE;
  }

  public String toString() {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = 'D';
        break;
      case 1:  c = 15;
        break;
      case 2:  c = 'h';
        break;
      case 3:  c = 'Z';
        break;
      default: c = 'R';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 'R';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
