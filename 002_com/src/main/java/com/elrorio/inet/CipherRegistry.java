/*
 * Keeps a case-insensitive table from cipher names to CipherEntry objects, each built from a
 * transformation string and a key length. A shared instance is created lazily by getInstance, and
 * a new registry can be seeded from another one. Every accessor goes through getEntry, which
 * asserts the name is registered. It then delegates to the entry for a plain cipher, an encrypt-
 * or decrypt-mode cipher set up from CipherParams, the algorithm name or the key size.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Creates and manages the registry of ciphers.
 */
public class CipherRegistry {

   /**
    * Created on the first getInstance call, and the synchronized method makes concurrent first
    * calls share one object. The public constructors still allow separate registries.
    */
   private static CipherRegistry instance;

   public synchronized static CipherRegistry getInstance() {
      if (instance == null) {
         instance = new CipherRegistry();
      }
      return instance;
   }

   /**
    * Keys are upper-cased names, so "aes" and "AES" reach the same entry, while the entry keeps
    * the name as it was given.
    */
   private final HashMap ciphers = new HashMap();

   private static final String[] strings = {decode(toChars("")),
      decode(toChars(""))};

   public CipherRegistry() {
      super();
   }

   /**
    * Copies the mappings only, so both registries hold references to the same CipherEntry objects
    * afterwards.
    */
   public CipherRegistry(CipherRegistry registry) {
      Assert.notNull(registry);
      ciphers.putAll(registry.ciphers);
   }

   public void register(String name, String transformation, int keyLength) {
      // Rejects a name already present in any letter case, so replacing an entry needs unregister
      // first. A null name throws NullPointerException from toUpperCase inside contains.
      Assert.isTrue(!contains(name), strings[1]);
      ciphers.put(name.toUpperCase(), new CipherEntry(name, transformation, keyLength));
   }

   public void unregister(String name) {
      Assert.isTrue(contains(name), strings[0]);
      ciphers.remove(name.toUpperCase());
   }

   public void clear() {
      ciphers.clear();
   }

   public boolean contains(String name) {
      return ciphers.containsKey(name.toUpperCase());
   }

   /**
    * Returns a cipher for the registered name.
    *
    * @param name the cipher name
    * @return the cipher
    */
   public Cipher getCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
      CipherEntry cipherEntry = getEntry(name);
      return cipherEntry.getCipher();
   }

   /**
    * Differs from getDecryptCipher only in the mode passed to createCipher.
    */
   public Cipher getEncryptCipher(String name, CipherParams cipherParams) throws
      NoSuchAlgorithmException,
      NoSuchPaddingException,
      InvalidAlgorithmParameterException,
      InvalidKeyException {
      CipherEntry cipherEntry = getEntry(name);
      return cipherEntry.createCipher(cipherParams, Cipher.ENCRYPT_MODE);
   }

   public Cipher getDecryptCipher(String name, CipherParams cipherParams) throws
      NoSuchAlgorithmException,
      NoSuchPaddingException,
      InvalidAlgorithmParameterException,
      InvalidKeyException {
      CipherEntry cipherEntry = getEntry(name);
      return cipherEntry.createCipher(cipherParams, Cipher.DECRYPT_MODE);
   }

   public String getAlgorithm(String name) {
      CipherEntry cipherEntry = getEntry(name);
      return cipherEntry.getAlgorithm();
   }

   public int getKeySize(String name) {
      CipherEntry cipherEntry = getEntry(name);
      return cipherEntry.getKeySize();
   }

   /**
    * Shared lookup for every accessor: an unknown name is rejected by the assertion before the map
    * is read.
    */
   private CipherEntry getEntry(String name) {
      Assert.isTrue(contains(name), strings[0]);
      return (CipherEntry) ciphers.get(name.toUpperCase());
   }

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x7e;
      }
      return chars;
   }

   /**
    * XORs each character with a key chosen by its index modulo 5, then interns the result.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 126;
               break;
            case 1:
               key = 68;
               break;
            case 2:
               key = 56;
               break;
            case 3:
               key = 109;
               break;
            default:
               key = 126;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
