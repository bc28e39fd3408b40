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
    final ByteFormat.Measurement approxMeasurement = ByteFormat.Measurement.create(value);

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
    final ByteFormat.Measurement approxMeasurement = ByteFormat.Measurement.create(value);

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

    /**
     * Represents a volume
     */
    public final static class Measurement
    {
      private static final long BYTE_FACTOR = 1L;
      private static final String BYTE_STR = decodeString(decodeChars(""));

      private static final long KILOBYTE = 1024L;
      private static final String KILOBYTE_STR = decodeString(decodeChars(""));

      private static final long MEGABYTE = 1024L * KILOBYTE;
      private static final String MEGABYTE_STR = decodeString(decodeChars(""));

      private static final long GIGABYTE = 1024L * MEGABYTE;
      private static final String GIGABYTE_STR = decodeString(decodeChars(""));

      private static final long TERABYTE = 1024L * GIGABYTE;
      private static final String TERABYTE_STR = decodeString(decodeChars(""));

      /**
       * The factor represented by this volume.
       */
      public final long factor;

      /**
       * The unit represented by this volume.
       */
      public final String unit;

      /**
       * Resolve a measure unit for a volume, at the same time generates an equivalent numerical factor.
       *
       * @param volume a <code>double</code> value holding the number of bytes
       * @return the volume unit
       */
      public static Measurement create(final double volume)
      {
        final double value = Math.abs(volume);

        if ((0.0 <= value) && (value < KILOBYTE))
        {
          return new Measurement(BYTE_FACTOR, BYTE_STR);
        }
        else if ((KILOBYTE <= value) && (value < MEGABYTE))
        {
          return new Measurement(KILOBYTE, KILOBYTE_STR);
        }
        else if ((MEGABYTE <= value) && (value < GIGABYTE))
        {
          return new Measurement(MEGABYTE, MEGABYTE_STR);
        }
        else if ((GIGABYTE <= value) && (value < TERABYTE))
        {
          return new Measurement(GIGABYTE, GIGABYTE_STR);
        }
        return new Measurement(TERABYTE, TERABYTE_STR);
      }

      /**
       * Given an array of numerical values representing volumes, this method computes a measurement
       * that is equalized to largest volume in order to make the numbers easier to compare.
       *
       * @param volumes a <code>double[]</code> object holding the array of volumes to be equalized
       * @return the equalized volume
       */
      public static Measurement equalize(final double[] volumes)
      {
        final Measurement equalized = Measurement.create(Measurement.max(volumes));

        for (int i = 0; i < volumes.length; i++)
        {
          volumes[i] /= equalized.factor;
        }

        return equalized;
      }

      private static double max(final double[] values)
      {
        double max = Double.MIN_VALUE;
        for (int i = 0; i < values.length; i++)
        {
          max = Math.max(values[i], max);
        }
        return max;
      }

      private Measurement(final long factor, final String unit)
      {
        this.factor = factor;
        this.unit = unit;
      }

      private static char[] decodeChars(final String s)
      {
        final char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
          chars[0] ^= 18;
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
              mask = 12;
              break;
            case 1:
              mask = 17;
              break;
            case 2:
              mask = 40;
              break;
            case 3:
              mask = 71;
              break;
            default:
              mask = 18;
              break;
          }
          chars[i] = (char)(c ^ mask);
        }

        return new String(chars) .intern();
      }
    }
}
