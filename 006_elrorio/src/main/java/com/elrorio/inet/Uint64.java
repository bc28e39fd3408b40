/*
 * Reads and writes 8-byte fields as longs and wraps a value in a BigInteger for comparison,
 * equality and display. readLong and writeLong pass raw longs through BigEndianBits. The
 * BigInteger readers decode the same 8 bytes as two's complement, and every write goes through
 * writeLong.
 */
package com.elrorio.inet;

import com.elrorio.util.BigEndianBits;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class Uint64 implements Comparable {
  public static final BigInteger ZERO = BigInteger.ZERO;
  /**
   * Parsed once at class init as a base-10 BigInteger from the string the two helpers below
   * produce.
   */
  public static final BigInteger UINT64_MAX = new BigInteger(fromXorChars(toXorChars("")));//$NON-NLS-1$
  public static final int BYTE_LENGTH = 8;
  
  public static long readLong(InputStream stream) throws IOException {
    byte[] array = new byte[8];
    IOTools.read(array, 0, array.length, stream);
    return BigEndianBits.getLong(array, 0);
  }
  
  public static void writeLong(long value, OutputStream stream) throws IOException {
    byte[] array = new byte[8];
    BigEndianBits.putLong(value, array, 0);
    stream.write(array);
  }
  
  /**
   * new BigInteger(byte[]) reads two's complement, so eight 0xFF bytes give -1, and any value with
   * the top bit set comes back negative.
   */
  public static BigInteger readBigInteger(InputStream stream) throws IOException {
    Assert.notNull(stream);
    byte[] bytes = new byte[8];
    IOTools.read(bytes, stream);
    return new BigInteger(bytes);
  }
  
  public static long readLongValue(InputStream stream) throws IOException {
    Assert.notNull(stream);
    // An 8-byte BigInteger always fits a long, so longValue keeps exactly the 64 bits that were
    // read.
    return readBigInteger(stream).longValue();
  }
  
  public static Uint64 readUint64(InputStream stream) throws IOException {
      return new Uint64(readBigInteger(stream));
  }
  
  public static void writeBigInteger(BigInteger value, OutputStream stream) throws IOException {
    // longValue keeps only the low 64 bits: 2^64 + 5 is written as 5, and 2^64 - 1 as eight 0xFF
    // bytes.
    writeUint64(value.longValue(), stream);
  }
  
  public static void writeUint64(long value, OutputStream stream) throws IOException {
    Assert.notNull(stream);
    writeLong(value, stream);
  }
  
  /**
   * BigInteger.valueOf keeps the sign, so a negative long gives a negative value.
   */
  public Uint64(long value) {
    this(BigInteger.valueOf(value));
  }
  
  public Uint64(BigInteger value) {
    Assert.notNull(value);
    this.value = value;
  }
  
  public BigInteger getValue() {
    return value;
  }
  
  public long toLong() {
    return value.longValue();
  }
  
  public String toString() {
    return value.toString();
  }
  
  public int hashCode() {
    return value.hashCode();
  }
  
  /**
   * equals and hashCode both defer to the wrapped BigInteger, so they stay consistent with each
   * other.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Uint64)) {
      return false;
    }
    Uint64 other = (Uint64)o;
    return value.equals(other.value);
  }
  
  /**
   * Orders by signed BigInteger value; an argument that is not a Uint64 fails the cast with
   * ClassCastException.
   */
  public int compareTo(Object o) {
    Uint64 other = (Uint64)o;
    return value.compareTo(other.value);
  }
  
  public void write(OutputStream stream) throws IOException {
    writeBigInteger(value, stream);
  }
  
  private final BigInteger value;

private static char[] toXorChars(String value) {
	char[] chars = value.toCharArray();
	if (chars.length==1)
		chars[0]^= 0x38;
	return chars;
}

/**
 * Cycles through five XOR constants by index and returns an interned String so equal results share
 * one instance.
 */
private static String fromXorChars(final char[] chars) {
	for (int i = 0, n = chars.length; i < n; i++) {
		//get key modulo 5
		switch (i % 5) { 
			case 0:
				chars[i] = (char) (chars[i] ^ 0x7d);
				break;
			
			case 1:
				chars[i] = (char) (chars[i] ^ 0x70);
				break;
				
			case 2:
				chars[i] = (char) (chars[i] ^ 0x47);
				break;
				
			case 3:
				chars[i] = (char) (chars[i] ^ 0x01);
				break;
				
			default:
				chars[i] = (char) (chars[i] ^ 0x38);
		}
	}
	
	return (new String(chars)).intern();
}

}
