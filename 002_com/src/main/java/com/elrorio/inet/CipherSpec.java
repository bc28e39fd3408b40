/*
 * Pairs a transformation string with a key size and computes the cipher's block size once, at
 * construction. createCipher turns the transformation into an initialised javax.crypto Cipher, and
 * one fixed transformation name short-circuits to a NullCipher. Both block-size lookup and cipher
 * creation use the provider name from SshAlgorithmRegistry.nameOf when it is non-null, and
 * otherwise the default provider lookup.
 */
package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents a transform string and a key length
 */
class CipherSpec {

   private final SshAlgorithmRegistry provider;

	/**
	 * These fields are public and mutable, and changing algorithm later does not refresh
	 * blockSize, which reflects the value seen by the constructor.
	 */
	public String algorithm;
	public int keySize;
	public int blockSize;

   private static final String[] strings = {decode(toChars("")), decode(toChars(""))};


   public CipherSpec(SshAlgorithmRegistry provider, String algorithm, int keySize) {
      this.provider = provider;
		this.algorithm = algorithm;
		this.keySize = keySize;
		// Runs last, after algorithm and provider are set, so an unknown transformation fails
		// construction with IllegalArgumentException instead of failing on first use.
		this.blockSize = computeBlockSize();
	}

   /**
    * Any lookup or init failure, checked or not, is wrapped in WrappedIOException with the
    * original as cause.
    */
   public Cipher createCipher(byte key[], byte iv[], int mode) throws WrappedIOException {
      if (algorithm.equals(strings[0])) return new NullCipher();

      try {
         Cipher cipher;
         if (SshAlgorithmRegistry.nameOf(provider) != null)
            cipher = Cipher.getInstance(algorithm, SshAlgorithmRegistry.nameOf(provider));
         else
            cipher = Cipher.getInstance(algorithm);
         initCipher(cipher, mode, key, iv);
         return cipher;
      } catch (Exception ex) {
         throw new WrappedIOException(ex);
		}
	}

	/**
	 * Creates a throwaway Cipher only to read its block size.
	 */
	private int computeBlockSize() {
      if (algorithm.equals(strings[0])) return new NullCipher().getBlockSize();

		try {
         Cipher c;
         if (SshAlgorithmRegistry.nameOf(provider) != null)
            c = Cipher.getInstance(algorithm, SshAlgorithmRegistry.nameOf(provider));
         else
            c = Cipher.getInstance(algorithm);
			return c.getBlockSize();
		} catch (Exception ex) {
         throw new IllegalArgumentException(strings[1] + algorithm);
		}
	}

   /**
    * SecretKeySpec wants the bare algorithm, so mode and padding are cut off: "AES/CBC/NoPadding"
    * becomes "AES". A name with no slash, or one starting at index 0, is used whole. An
    * IvParameterSpec is always passed.
    */
   private void initCipher(Cipher cipher, int mode, byte key[], byte iv[]) throws Exception {
		String alg = cipher.getAlgorithm();
		int p = alg.indexOf('/');
		if (p > 0) alg = alg.substring(0, p);
      cipher.init(mode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
	}

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x12;
      }
      return chars;
   }

   /**
    * XORs each character with a key selected by index modulo 5 and interns the result.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 3;
               break;
            case 1:
               key = 47;
               break;
            case 2:
               key = 69;
               break;
            case 3:
               key = 69;
               break;
            default:
               key = 18;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
