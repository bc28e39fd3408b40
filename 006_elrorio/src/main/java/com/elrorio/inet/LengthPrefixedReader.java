package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads length prefixed values from an input stream.
 */
public class LengthPrefixedReader {

  // -- Variables ---------------------------------------------------------------

  private final DataInputStream input;

  private static final int READ_CHUNK_SIZE = 8192;

  private static final String charsetName = decodeString(toCharBuffer(""));
  private static final String errorMessage = decodeString(toCharBuffer(""));
  
  // -- Construction ------------------------------------------------------------

  /**
   * Creates a new <code>LengthPrefixedReader</code> with the specified input 
   * stream.
   * 
   * @param input the <code>InputStream</code> to read from.
   */
  public LengthPrefixedReader (InputStream input) {
    Assert.notNull (input);
    this.input = new DataInputStream (input);
  }

  // -- Command -----------------------------------------------------------------

  /**
   * Reads a sequence of length prefixed bytes.
   * 
   * @return the bytes.
   * 
   * @throws IOException if there is a problem reading <code>input</code>.
   */
  public byte[] readBytes() throws IOException {
    try { 
      int length = this.input.readInt();
      // The buffer grows with the data actually received.
      byte[] bytes = new byte [Math.min (length, READ_CHUNK_SIZE)];
      int count = 0;
      while (count < length) {
        if (count == bytes.length) {
          bytes = Arrays.copyOf (bytes, (int) Math.min ((long) length, 2L * bytes.length));
        }
        int n = this.input.read (bytes, count, bytes.length - count);
        if (n < 0) {
          throw new EOFException();
        }
        count += n;
      }
      return bytes;
    }
    catch (NegativeArraySizeException e) { // Invalid stream.
      throw new IOException (errorMessage);
    }
		catch (OutOfMemoryError e) {
			throw new IOException (errorMessage);
		}
  }

  /**
   * Reads a length prefixed sequence of bytes as a <code>String</code>.
   * 
   * @return a <code>String</code>.
   * 
   * @throws IOException if there is a problem reading <code>input</code>.
   */
  public String readString() throws IOException {
    return new String (this.readBytes(), charsetName);
  }

  /**
   * Reads a length prefixed sequence of bytes as a <code>BigInteger</code>.
   * 
   * @return a <code>BigInteger</code>
   * 
   * @throws IOException if there is a problem reading <code>input</code>.
   */
  public BigInteger readBigInteger() throws IOException
  {
    return new BigInteger (this.readBytes());
  }

private static char[] toCharBuffer(String secret) {
	char[] c = secret.toCharArray();
	if (c.length == 1) c[0] ^= 125;
	return c;
}
private static String decodeString(char[] secret) {
					for(int i = 0, len = secret.length;i<len;i++) {
								switch(i % 5) {
									case 0: secret[i] ^= 28; break;
									case 1: secret[i] ^= 5; break;
									case 2: secret[i] ^= 122; break;
									case 3: secret[i] ^= 29; break;
									default: secret[i] ^= 125;
								}
					}
	return new String(secret).intern();
}
}
