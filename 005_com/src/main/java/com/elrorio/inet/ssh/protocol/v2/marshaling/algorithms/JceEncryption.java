package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;

import java.security.Key;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link Encryption} interface implemented with the JCE <i>Cipher</i> class.
 *
 */
public class JceEncryption implements Encryption {

  private final Cipher cipher;

  private static final String TO_STRING_PREFIX;

  // Decodes the obfuscated string constant used by toString().
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 49;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 97;
          break;
        case 3:
          mask = 68;
          break;
        case 4:
          mask = 20;
          break;
        case 5:
          mask = 1;
          break;
        default:
          mask = 8;
          break;
      }
      chars[i] = (char) (chars[i] ^ (23 ^ mask));
    }
    TO_STRING_PREFIX = new String(chars).intern();
  }

  /**
   * Create an {@code JceEncryption} instance using the named encryption algorithm.
   *
   * @param algorithm the encryption algorithm to create with the {@link Cipher#getInstance(String)} method.
   * @param provider the provider for the encryption algorithm or {@code null} for the default.
   * @param encryptionKey the encryption key as bytes.
   * @param iv the initialization vector as bytes.
   * @param mode the cipher mode.  One of the {@code Cipher} values {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE} or
   *             {@link Cipher#DECRYPT_MODE DECRYPT_MODE}.
   * @return the new {@code JceEncryption} instance.
   * @throws Encryption.OperationException if we cannot create or initialize the {@link Cipher} object.
   */
  public static Encryption encryptionFor(
      String algorithm,
      String provider,
      byte[] encryptionKey,
      byte[] iv,
      int mode
  ) throws OperationException {

    try {
      var cipher = provider != null && !provider.isEmpty() ? Cipher.getInstance(algorithm, provider) : Cipher.getInstance(algorithm);
      return createEncryption(cipher, encryptionKey, iv, mode);
    } catch (Exception e) {
      throw new Encryption.OperationException(e);
    }
  }

  /**
   * Create an {@code JceEncryption} instance using the named encryption algorithm and a {@code Provider} object.
   *
   * @param algorithm the encryption algorithm to create with the {@link Cipher#getInstance(String, Provider)} method.
   * @param provider the provider for the encryption algorithm or {@code null} for the default.
   * @param encryptionKey the encryption key as bytes.
   * @param iv the initialization vector as bytes.
   * @param mode the cipher mode.  One of the {@code Cipher} values {@link Cipher#ENCRYPT_MODE ENCRYPT_MODE} or
   *             {@link Cipher#DECRYPT_MODE DECRYPT_MODE}.
   * @return the new {@code JceEncryption} instance.
   * @throws Encryption.OperationException if we cannot create or initialize the {@link Cipher} object.
   */
  public static Encryption encryptionFor(
      String algorithm,
      Provider provider,
      byte[] encryptionKey,
      byte[] iv,
      int mode
  ) throws OperationException {

    try {
      var cipher = provider != null ? Cipher.getInstance(algorithm, provider) : Cipher.getInstance(algorithm);
      return createEncryption(cipher, encryptionKey, iv, mode);
    } catch (Exception e) {
      throw new Encryption.OperationException(e);
    }
  }

  private static Encryption createEncryption(
      Cipher cipher,
      byte[] encryptionKey,
      byte[] iv,
      int mode
  ) throws Exception {

    var key = createKey(cipher.getAlgorithm(), encryptionKey);
    if (iv.length > 0) {
      cipher.init(mode, key, new IvParameterSpec(iv));
    } else {
      cipher.init(mode, key);
    }
    return new JceEncryption(cipher);
  }

  private static Key createKey(String algorithm, byte[] encryptionKey) {
    int idx = algorithm.indexOf('/');
    if (idx > 0) {
      algorithm = algorithm.substring(0, idx);
    }
    return new SecretKeySpec(encryptionKey, algorithm);
  }

  /**
   * {@code JceEncryption} constructor taking a pre-constructed {@link Cipher} instance.
   *
   * @param cipher an initialized {@code Cipher} object.
   */
  public JceEncryption(Cipher cipher) {
    ArgChecks.checkNotNull(cipher);
    this.cipher = cipher;
  }

  /**
   * Returns the block length of this encryption.
   *
   * @return the block length
   */
  @Override
  public int blockLength() {
    return cipher.getBlockSize();
  }

  /**
   * Apply an encryption or decryption algorithm to some input bytes and place the output in a buffer.
   *
   * @param inputBuffer the input bytes to encrypt or decrypt.
   * @param offset the number of bytes to skip prior to the data to encrypt or decrypt.
   * @param inputLength the number of bytes of data to encrypt or decrypt.
   * @param outBuffer the output byte array.
   * @param outOffset the offset in the byte array to insert the output.
   * @throws Encryption.OperationException if the selected encryption or decryption algorithm fails.
   */
  @Override
  public void apply(
      byte[] inputBuffer,
      int offset,
      int inputLength,
      byte[] outBuffer,
      int outOffset
  ) throws OperationException {
    try {
      cipher.update(inputBuffer, offset, inputLength, outBuffer, outOffset);
    } catch (Exception e) {
      throw new Encryption.OperationException(e);
    }
  }

  /**
   * Get a String representation of this object.
   *
   * @return a String representation of this object.
   */
  @Override
  public String toString() {
    return TO_STRING_PREFIX
        + cipher.getAlgorithm()
        + '}';
  }
}
