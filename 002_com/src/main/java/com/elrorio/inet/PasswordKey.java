/*
 * Holds a password as bytes in a fixed charset and stretches it into a secret key of any requested
 * length by chaining digests in 16-byte blocks. asString turns the bytes back into text with the
 * same charset. allocate returns a new byte array after asserting that its size is positive.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class PasswordKey {
  private static final String digestName;
  private static final int BLOCK_SIZE = 16;
  private static final String charsetName;
  /**
   * Encoded once in the constructor. Encoding failures surface as a RuntimeException carrying only
   * the original message.
   */
  private final byte[] bytes;
  
  public PasswordKey(String password)
  {
    Assert.notNull(password);
    try
    {
      bytes = password.getBytes(charsetName);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }
  
  public String asString()
  {
    try
    {
      return new String(bytes, charsetName);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /**
   * Only the first 16 bytes of each digest are used. For i = 20 the buffer is 32 bytes: block 0 is
   * H(pw), block 1 is H(pw followed by block 0), and the key keeps the first 20 bytes. A length of
   * zero makes SecretKeySpec throw, rethrown as a RuntimeException.
   */
  public Key deriveKey(String algorithm, int i)
  {
    try
    {
      MessageDigest object = MessageDigest.getInstance(digestName);
      byte[] ciphertext = new byte[roundUpToBlock(i)];
      // each block is the digest of the password followed by all previous blocks
      for (int j = 0; j <= ciphertext.length - 16; j += 16)
      {
        object.update(bytes);
        object.update(ciphertext, 0, j);
        System.arraycopy(object.digest(), 0, ciphertext, j, 16);
      }
      return new SecretKeySpec(ciphertext, 0, i, algorithm);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }
  
  public byte[] allocate(int i)
  {
    Assert.greater(i, 0L, strings);
    return new byte[i];
  }
  
  /**
   * Lengths up to 16 become 16, and larger ones round up to the next multiple of 16. For example,
   * 16 gives 16, 17 gives 32 and 33 gives 48.
   */
  private int roundUpToBlock(int i)
  {
    if (i <= 16) {
      i = 16;
    }
    int j = i % 16;
    return (j == 0 ? 0 : 16 - j) + i;
  }
  
  private static final String strings = decode(prepare(""));
  
  private static char[] prepare(String s)
  {
    char[] ac = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0xC;
    }
    return ac;
  }
  
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "/`}\032\f".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
  
  /**
   * Charset and digest names are set at class load, before any constructor can use charsetName.
   */
  static
  {
    charsetName = decode(prepare(""));
    digestName = decode(prepare(""));
  }
}
