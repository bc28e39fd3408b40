package com.elrorio.util.workflow;

/**
 * A <i>Null</i> operator always evaluates to <code>null</code>.
 *
 */
public final class NullOperator implements UnaryOperator, BinaryOperator
{


    /**
     * Creates a new NullOperator object.
     */
    public NullOperator()
    {

    }

    /**
     * Ignores the provided argument and returns <code>null</code>.
     *
     * @param operand an object, ignored.
     *
     * @return <code>null</code>.
     */
    public Object apply(Object operand)
    {
        return null;
    }

    /**
     * Ignores the provided arguments and returns <code>null</code> .
     *
     * @param first an object, ignored.
     * @param second an object, ignored.
     *
     * @return <code>null</code>.
     */
    public Object apply(Object first, Object second)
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
      case 0:  c = 'p';
        break;
      case 1:  c = '2';
        break;
      case 2:  c = 'L';
        break;
      case 3:  c = 'I';
        break;
      default: c = '|';
      }
      s[i] ^= c;
    }
    return new String(s).intern();
  }

  private static char[] toCharsForDecoding(String s) {
    char[] buffer = s.toCharArray();
    if (buffer.length == 1) buffer[0] ^= '|';
    return buffer;
  }

  private static final String decodedText = decodeString(toCharsForDecoding(""));
}
