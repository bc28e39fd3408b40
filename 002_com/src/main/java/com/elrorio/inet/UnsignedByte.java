/*
 * Represents a value in 0..255 and reads or writes single bytes on streams. The raw static helpers
 * pass values through unchanged, while readUnsigned and writeUnsigned mask to the low 8 bits.
 * Instances compare, hash and print by their int value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UnsignedByte
  implements Comparable
{
  public static final int MIN_VALUE = 0;
  public static final int MAX_VALUE = 255;
  public static final int ONE = 1;
  private final int value;
  
  /**
   * Returns whatever IOTools.read yields, without masking.
   */
  public static int readRaw(InputStream in)
    throws IOException
  {
    return IOTools.read(in);
  }
  
  /**
   * OutputStream.write keeps only the low 8 bits, so 300 goes out as 44.
   */
  public static void writeRaw(int value, OutputStream out)
    throws IOException
  {
    out.write(value);
  }
  
  public static int readUnsigned(InputStream in)
    throws IOException
  {
    Assert.notNull(in);
    // Masking maps any int into 0..255. For example, -1 becomes 255.
    return IOTools.read(in) & 0xFF;
  }
  
  public static UnsignedByte readFrom(InputStream in)
    throws IOException
  {
    return new UnsignedByte(readUnsigned(in));
  }
  
  public static void writeUnsigned(int value, OutputStream out)
    throws IOException
  {
    Assert.notNull(out);
    out.write(value & 0xFF);
  }
  
  public UnsignedByte(int value)
  {
    // Values outside 0..255 fail the assertion. Its message appends the rejected value to the
    // table text.
    Assert.inRangeInclusive(value, 0L, 255L, strings + value);
    this.value = value;
  }
  
  public int getValue()
  {
    return value;
  }
  
  public String toString()
  {
    return Integer.toString(value);
  }
  
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof UnsignedByte)) {
      return false;
    }
    UnsignedByte that = (UnsignedByte)other;
    return value == that.value;
  }
  
  public int hashCode()
  {
    return value;
  }
  
  /**
   * Throws ClassCastException for any argument that is not an UnsignedByte. The ordering agrees
   * with equals.
   */
  public int compareTo(Object other)
  {
    UnsignedByte that = (UnsignedByte)other;
    if (value < that.value) {
      return -1;
    }
    if (value > that.value) {
      return 1;
    }
    return 0;
  }
  
  public void writeTo(OutputStream out)
    throws IOException
  {
    writeUnsigned(value, out);
  }
  
  /**
   * Returns the signed Java byte, so 0xFF comes back as -1, not 255.
   */
  public static int byteAt(byte[] bytes, int i)
  {
    return bytes[i];
  }
  
  private static final String strings = decode(prepare(""));
  
  /**
   * XORs the char of a one-character input with a fixed constant. Other lengths pass through
   * unchanged.
   */
  private static char[] prepare(String s)
  {
    char[] ac = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x60;
    }
    return ac;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "i\b/m`".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
}
