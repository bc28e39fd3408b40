package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * Simple string representation of volumes (bytes, KBs, MBs, ...).
 */
public class ByteFormat
{

  private static final String[] patterns = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

  /**
   * Converts a numerical value to string format.
   *
   * @param value a <code>double</code> value holding the decimal primitive value
   * @return a <code>String</code> value holding the converted representation.
   */
  public static String format(final double value)
  {
    final ByteFormat$Measurement approxMeasurement = ByteFormat$Measurement.create(value);

    String approxPattern;
    if (1 == approxMeasurement.factor)
    {
      approxPattern = patterns[0];
    }
    else
    {
      approxPattern = patterns[1];
    }

    final DecimalFormat format = new DecimalFormat(approxPattern + " " + approxMeasurement.unit);
    return format.format(value / approxMeasurement.factor);
  }

  /**
   * Converts a numerical value to string format.
   *
   * @param value        a <code>double</code> value holding the decimal primitive value
   * @param approxFormat a <code>String</code> object describing the format to be applied
   * @return a <code>String</code> value holding the converted representation.
   */
  public static String format(final double value, final String approxFormat)
  {
    final ByteFormat$Measurement approxMeasurement = ByteFormat$Measurement.create(value);

    final DecimalFormat format = new DecimalFormat(approxFormat + " " + approxMeasurement.unit);
    return format.format(value / approxMeasurement.factor);
  }

  private static char[] decodeChars(final String s)
  {
    final char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 52;
    }
    return chars;
  }

  private static String decodeString(final char[] chars)
  {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++)
    {
      int mask;
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 11;
          break;
        case 2:
          mask = 113;
          break;
        case 3:
          mask = 70;
          break;
        default:
          mask = 52;
          break;
      }
      chars[i] = (char)(c ^ mask);
    }

    return new String(chars) .intern();
  }

}
