/*
 * Evaluates to null whatever the context; toString returns a constant built once at class load by
 * a position-keyed character transform.
 */
package com.elrorio.util.workflow;

/**
 * A <i>Null</i> expression is always evaluated to <code>null</code>.
 *
 */
public final class NullExpression implements Expression
{

  /**
   * Creates a new NullExpression object.
   */
  public NullExpression()
  {

  }

  /**
   * The context is never read, so a null context is accepted.
   */
  public Object compute(Context context)
  {
    return null;
  }

  public String toString()
  {
    return decodedText;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, len = s.length; i < len; ++i) {
      int c;
      switch (i % 5) {
      case 0:  c = '!';
        break;
      case 1:  c = 16;
        break;
      case 2:  c = '|';
        break;
      case 3:  c = 'n';
        break;
      default: c = 'J';
      }
      // Each character is XORed with one of five keys, picked by its index modulo 5.
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    // A single-character input gets this extra XOR before decodeString applies its own key.
    if (buffer.length == 1) buffer[0] ^= 'J';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
