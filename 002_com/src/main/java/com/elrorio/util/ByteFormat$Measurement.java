package com.elrorio.util;

/**
 * Represents a volume
 */
public final class ByteFormat$Measurement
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
  public static ByteFormat$Measurement create(final double volume)
  {
    final double value = Math.abs(volume);

    if ((0.0 <= value) && (value < KILOBYTE))
    {
      return new ByteFormat$Measurement(BYTE_FACTOR, BYTE_STR);
    }
    else if ((KILOBYTE <= value) && (value < MEGABYTE))
    {
      return new ByteFormat$Measurement(KILOBYTE, KILOBYTE_STR);
    }
    else if ((MEGABYTE <= value) && (value < GIGABYTE))
    {
      return new ByteFormat$Measurement(MEGABYTE, MEGABYTE_STR);
    }
    else if ((GIGABYTE <= value) && (value < TERABYTE))
    {
      return new ByteFormat$Measurement(GIGABYTE, GIGABYTE_STR);
    }
    return new ByteFormat$Measurement(TERABYTE, TERABYTE_STR);
  }

  /**
   * Given an array of numerical values representing volumes, this method computes a measurement
   * that is equalized to largest volume in order to make the numbers easier to compare.
   *
   * @param volumes a <code>double[]</code> object holding the array of volumes to be equalized
   * @return the equalized volume
   */
  public static ByteFormat$Measurement equalize(final double[] volumes)
  {
    final ByteFormat$Measurement equalized = ByteFormat$Measurement.create(ByteFormat$Measurement.max(volumes));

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

  private ByteFormat$Measurement(final long factor, final String unit)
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
