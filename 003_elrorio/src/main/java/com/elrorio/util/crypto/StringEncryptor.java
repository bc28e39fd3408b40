/*
 * Wraps a pair of ciphers built once with the same algorithm, key and IV. encrypt encodes text in
 * a fixed charset, encrypts the bytes and renders them as text through a shared codec, and decrypt
 * reverses each step. The factories choose between two configured algorithms. They either take raw
 * key bytes, or derive a 16-byte key and an 8-byte IV from a password through
 * CipherUtil.deriveKey.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Base64Format;
import com.elrorio.util.TextCodec;

import javax.crypto.Cipher;

/**
 * Encrypts and decrypts strings with a symmetric cipher, encoding the cipher text as a string.
 */
public class StringEncryptor  {
  
  public StringEncryptor(final String cryptoAlgName, final byte[] rawKey, final byte[] rawIV) {
    // Only the CryptoException message is carried into the IllegalArgumentException; the cause is
    // not attached.
    try {
      encryptCipher = CipherUtil.createEncryptCipher(cryptoAlgName, rawKey, rawIV, null);
      decryptCipher = CipherUtil.createDecryptCipher(cryptoAlgName, rawKey, rawIV, null);
    }
    catch (CryptoException e) { throw new IllegalArgumentException(e.getMessage()); }
  }
  
  
  public static StringEncryptor forKey(final byte[] rawKey) {
    // The IV is a new 8-byte array, which Java fills with zeros.
    return new StringEncryptor(algorithms[0], rawKey, new byte[8]);
  }
  
  
  public static StringEncryptor fromPassword(final String rawPwd) {
    return create(algorithms[0], rawPwd);
  }
  
  
  public static StringEncryptor forSecondaryKey(final byte[] rawKey) {
    return new StringEncryptor(algorithms[1], rawKey, new byte[8]);
  }
  
  
  public static StringEncryptor fromSecondaryPassword(final String rawPwd) {
    return create(algorithms[1], rawPwd);
  }
  
  
  public static StringEncryptor create(final String cryptoAlgName, final String rawPwd) {
    // A null password fails here with NullPointerException.
    final char[] pwd = rawPwd.toCharArray();
    try {
      final byte[] key = CipherUtil.deriveKey(pwd, 16);
      final byte[] iv = CipherUtil.deriveKey(pwd, 8);
      return new StringEncryptor(cryptoAlgName, key, iv);
    }
    catch (CryptoException e) {  throw new RuntimeException(e);  }
  }
  
  
  public String encrypt(final String in) {
    // Null and empty strings are returned as they are and never encrypted.
    if (in == null || in.length() == 0)  return in;
    // The lock is needed because one Cipher instance is shared by every caller and holds state
    // during doFinal. Encryption and decryption lock different ciphers, so they can run at the
    // same time.
    synchronized (encryptCipher) {
      try {
        byte[] bytes = in.getBytes(charsetName);
        bytes = encryptCipher.doFinal(bytes);
        return encoder.format(bytes);
      }
      catch (Exception e) {  throw new RuntimeException(e);  }
    }
  }
  
  
  public String decrypt(String in) {
    if (in == null || in.length() == 0)  return in;
    synchronized (decryptCipher) {
      // Parsing sits outside the try, so its runtime exceptions reach the caller unwrapped.
      byte[] bytes = encoder.parse(in);
      try {
        bytes = decryptCipher.doFinal(bytes);
        return new String(bytes, charsetName);
      }
      catch (Exception e) {  throw new RuntimeException(e);  }
    }
  }
  
  
  private final Cipher encryptCipher, decryptCipher;
  
  private static final TextCodec encoder = new Base64Format();
  private static final String[] algorithms = new String[] {"", ""};
  private static final String charsetName = "";
}
