/*
 * Builds fixed-size byte blocks from message digests, and sets up JCE Cipher objects. digest
 * hashes the input and then trims or stretches the hash to the requested length, using
 * extendDigest to chain further digests. deriveKey turns a password into key bytes in a similar
 * way. createCipher and its encrypt and decrypt wrappers look up a cipher and initialise it with
 * raw key and IV bytes. The names array supplies the charset and the digest algorithm used by
 * deriveKey, and checked failures reach callers as CryptoException.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.CharsetUtils;
import com.elrorio.util.GrowableByteBuffer;
import com.elrorio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil  {

  private CipherUtil() {}
  
  
  /**
   * The string is encoded with the charset named in names[0] before hashing, so the block for a
   * given text depends on that charset as well.
   */
  public static byte[] digestString(final String input, final int blockSize, final String digestAlgName, final String provider) throws CryptoException  {
    try  {  return digest(input.getBytes(names[0]), blockSize, digestAlgName, provider);  }
    catch (UnsupportedEncodingException e) { throw new CryptoException(e); }
  }
  
  
  // Digests the input and extends or truncates the result to exactly blockSize bytes.
  public static byte[] digest(final byte[] input, final int blockSize, final String digestAlgName, final String provider) throws CryptoException  {
    // Any failure is wrapped in CryptoException. This includes an unknown algorithm or provider,
    // and a negative blockSize, which fails when the array is allocated.
    try  {
      // A null or empty provider falls back to the default provider lookup.
      final MessageDigest digest = StringUtil.isNotEmpty(provider) ? MessageDigest.getInstance(digestAlgName, provider)
                                                : MessageDigest.getInstance(digestAlgName);
      byte[] hash = digest.digest(input);
      final int hashLen = hash.length;
      // A hash shorter than blockSize is stretched first, and a longer one is cut by copying only
      // its first blockSize bytes. For a 20-byte hash and blockSize 16, the first 16 bytes are
      // returned. For blockSize 24, the hash grows to 40 bytes and the first 24 are kept.
      if (hashLen < blockSize)  hash = extendDigest(hash, blockSize, digest);
      final byte[] block = new byte[blockSize];
      System.arraycopy(hash, 0, block, 0, block.length);
      return block;
    }
    catch (Exception e)  {  throw new CryptoException(e);  }
  }
  
  
  /**
   * Each round digests the whole accumulated buffer, not just the last hash, and appends the
   * result. The output therefore grows by one digest length per round until it holds at least
   * blockSize bytes.
   */
  private static byte[] extendDigest(byte[] hash, final int blockSize, MessageDigest digest) throws IOException  {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(hash);
    while (out.size() < blockSize)  {
      // reset clears any leftover state so each round hashes only the current buffer.
      digest.reset();
      digest.update(out.toByteArray());
      out.write(digest.digest());
    }
    return out.toByteArray();
  }
  
  
  // Derives key material by repeatedly digesting the accumulated buffer until it holds length bytes.
  public static byte[] deriveKey(final char[] pwdChars, final int length) throws CryptoException  {
    try  {
      final MessageDigest digest = MessageDigest.getInstance(names[1]);
      final GrowableByteBuffer bb = new GrowableByteBuffer(length);
      final byte[] pwdBytes = CharsetUtils.getBytes(new String(pwdChars), names[0]);
      byte[] hash = pwdBytes;
      // Each round hashes everything gathered so far, which is just the password bytes on the
      // first round, and appends the hash. MessageDigest.digest resets itself, so no explicit
      // reset is needed. A length of 0 skips the loop and yields an empty array.
      while (bb.getPosition() < length)
      {
        bb.append(digest.digest(hash));
        hash = bb.toByteArray();
      }
      final byte[] key = new byte[length];
      // Only the first length bytes are copied, because the last round can overshoot the requested
      // size.
      System.arraycopy(bb.getBuffer(), 0, key, 0, key.length);
      return key;
    }
    catch (NoSuchAlgorithmException e)  { throw new CryptoException(e);  }
  }
  
  
  public static Cipher createEncryptCipher(final String cryptoAlgName, final byte[] key, final byte[] initVector,
                                           final String provider) throws CryptoException  {
    return createCipher(cryptoAlgName, Cipher.ENCRYPT_MODE, key, initVector, provider);
  }
  
  
  public static Cipher createDecryptCipher(final String cryptoAlgName, final byte[] key, final byte[] initVector,
                                           final String provider) throws CryptoException  {
    return createCipher(cryptoAlgName, Cipher.DECRYPT_MODE, key, initVector, provider);
  }
  
  
  public static Cipher createCipher(final String cryptoAlgName, final int encryptMode, final byte[] rawKey,
                                    final byte[] rawIV, final String provider) throws CryptoException  {
    // A null algorithm yields a NullCipher, which returns its input unchanged, so callers get a
    // pass-through cipher rather than an error.
    if (cryptoAlgName == null)  return new NullCipher();
    try  {
      final Cipher cipher = StringUtil.isNotEmpty(provider) ? Cipher.getInstance(cryptoAlgName, provider)
                                         : Cipher.getInstance(cryptoAlgName);
      cipher.init(encryptMode, new SecretKeySpec(rawKey, cryptoAlgName.substring(0, cryptoAlgName.indexOf(""))),
                  new IvParameterSpec(rawIV));
      return cipher;
    }
    catch (Exception e)  {  throw new CryptoException(e);  }
  }

  
  /**
   * Index 0 is the charset name and index 1 is the digest algorithm used by deriveKey.
   */
  private final static String[] names = new String[] {"", ""};  
}
