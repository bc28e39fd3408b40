/*
 * Immutable holder for a named secret: a mode, the name of the algorithm protecting it, a salt and
 * payload bytes. Salt and payload are cloned when stored and again on every read, so callers never
 * share the internal arrays. reencrypt and changeAlgorithm each run the payload through a cipher
 * taken from a CipherRegistry. Each returns a new instance that keeps the name, mode and salt, and
 * wraps any failure in KeyParseException. isNonDefault compares the algorithm to defaultAlgorithm,
 * ignoring case, and drives both the early return in reencrypt and the label chosen by toString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class EncryptedSecret
{
   public static final String defaultAlgorithm = decode(decode(""));
   private final String name;
   private final String mode;
   private final String algorithm;
   private final byte[] salt;
   private final byte[] payload;

   /**
    * Name and algorithm must pass isValidString, while mode is only checked for null.
    */
   public EncryptedSecret(String name, String mode, String algorithm, byte[] salt, byte[] payload)
   {
      Assert.isValidString(name);
      Assert.notNull(mode);
      Assert.isValidString(algorithm);
      Assert.notNull(salt);
      Assert.notNull(payload);

      this.name = name;
      this.mode = mode;
      this.algorithm = algorithm;
      this.salt = (byte[])salt.clone();
      this.payload = (byte[])payload.clone();
   }

   public String getName()
   {
      return name;
   }

   public String getMode()
   {
      return mode;
   }

   public boolean isNonDefault()
   {
      return !(algorithm.equalsIgnoreCase(defaultAlgorithm));
   }

   public String getAlgorithm()
   {
      return algorithm;
   }

   public byte[] getSalt()
   {
      return (byte[])salt.clone();
   }

   public byte[] getPayload()
   {
      return (byte[])payload.clone();
   }

   public EncryptedSecret reencrypt(CipherRegistry registry, CipherParams toKey) throws KeyParseException
   {
      Assert.notNull(registry);
      Assert.notNull(toKey);

      // Under the default algorithm the same instance comes back and no cipher is created.
      if (!isNonDefault())
         return this;

      try
      {
         // The decrypted bytes become the new payload, tagged with defaultAlgorithm, so calling
         // reencrypt again on the result returns at once.
         byte[] plainText = registry.createDecryptor(algorithm, toKey).doFinal(payload);
         return new EncryptedSecret(name, mode, defaultAlgorithm, salt, plainText);
      }
      catch (Exception e)
      {
         // Only the message is carried over; the original exception is not attached as a cause.
         throw new KeyParseException(e.getMessage());
      }
   }

   public EncryptedSecret changeAlgorithm(String newAlgorithm, CipherRegistry registry,
                                          CipherParams fromKey) throws KeyParseException
   {
      Assert.isValidString(newAlgorithm);
      Assert.notNull(registry);
      Assert.notNull(fromKey);

      try
      {
         // There is no early return here, so the payload is transformed again even when
         // newAlgorithm matches the current one.
         byte[] plainText = registry.createEncryptor(newAlgorithm, fromKey).doFinal(payload);
         return new EncryptedSecret(name, mode, newAlgorithm, salt, plainText);
      }
      catch (Exception e)
      {
         throw new KeyParseException(e.getMessage());
      }
   }

   public String toString()
   {
      // Produces the name, then label 2, then label 1 for a non-default algorithm or label 0 for
      // the default.
      return new StringBuffer().append(name).append(labels[2]).append(isNonDefault() ?
         labels[1] : labels[0]).toString();
   }

   private static final String labels[] = {
      decode(decode("")),
      decode(decode("")),
      decode(decode(""))
   };

   /**
    * One-character input is XORed with 68 first; longer input is returned as is.
    */
   private static char[] decode(String str)
   {
      char[] ar = str.toCharArray();
      if (ar.length == 1) {
         ar[0] = ((char) (ar[0] ^ 68));
      }

      return ar;
   }

   /**
    * XORs each character in place with masks 31, 79, 105, 114 and 68, cycling by index modulo 5,
    * then interns the result.
    */
   private static String decode(char[] ar)
   {
      for (int i = 0, max = ar.length; i < max; i++)
      {
         int mask;

         switch (i % 5)
         {
         case 0: mask = 31; break;
         case 1: mask = 79; break;
         case 2: mask = 105; break;
         case 3: mask = 114; break;
         default: mask = 68; break;
         }

         ar[i] = ((char) (ar[i] ^ mask));
      }

      return new String(ar).intern();
   }
}
