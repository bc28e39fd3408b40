/*
 * Keeps a table of CipherSpec2 entries keyed by cipher name and turns an entry into a javax.crypto
 * Cipher, either fresh or set up for encryption or decryption with CipherParams. Names are
 * upper-cased on every store, check and lookup, so "aes" and "AES" reach the same entry. Each
 * public query goes through lookup, which asserts the name is registered before it reads the map.
 * getInstance creates one shared registry lazily, while each constructor builds a separate table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherRegistry {
    private static CipherRegistry instance;
    /**
     * Keys are always the upper-cased cipher name, while each CipherSpec2 keeps the name as it was
     * given.
     */
    private final HashMap<String, CipherSpec2> ciphersByName = new HashMap<>();
    private static final String[] stringTable = {
            decodeChars(toDecodedChars("")),
            decodeChars(toDecodedChars(""))
    };

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized CipherRegistry getInstance() {
        if (instance == null) {
            instance = new CipherRegistry();
        }
        return instance;
    }

    public CipherRegistry() {
    }

    /**
     * Copies the given registry's mappings, so later register or clear calls on either table leave
     * the other unchanged, though both hold the same CipherSpec2 objects.
     */
    public CipherRegistry(CipherRegistry registry) {
        Assert.notNull(registry);
        this.ciphersByName.putAll(registry.ciphersByName);
    }

    /**
     * A name already present in any letter case fails the Assert.isTrue check before the map is
     * touched.
     */
    public void register(String cipherName, String algorithmName, int blockLength) {
        Assert.isTrue(!this.isRegistered(cipherName), stringTable[0]);
        this.ciphersByName.put(cipherName.toUpperCase(), new CipherSpec2(cipherName, algorithmName, blockLength));
    }

    public void unregister(String cipherName) {
        Assert.isTrue(this.isRegistered(cipherName), stringTable[1]);
        this.ciphersByName.remove(cipherName.toUpperCase());
    }

    public void clear() {
        this.ciphersByName.clear();
    }

    public boolean isRegistered(String cipherName) {
        return this.ciphersByName.containsKey(cipherName.toUpperCase());
    }

    public Cipher getCipherSpecs(String cipherName) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return this.lookup(cipherName).createCipher();
    }

    public Cipher createEncryptor(String cipherName, CipherParams params) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        // The 1 passed here and the 2 passed in createDecryptor equal Cipher.ENCRYPT_MODE and
        // Cipher.DECRYPT_MODE.
        return this.lookup(cipherName).initCipher(params, 1);
    }

    public Cipher createDecryptor(String cipherName, CipherParams params) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return this.lookup(cipherName).initCipher(params, 2);
    }

    public String getCipherName(String cipherName) {
        return this.lookup(cipherName).getAlgorithm();
    }

    public int getBlockSize(String cipherName) {
        return this.lookup(cipherName).getKeySize();
    }

    private CipherSpec2 lookup(String cipherName) {
        Assert.isTrue(this.isRegistered(cipherName), stringTable[1]);
        return (CipherSpec2) this.ciphersByName.get(cipherName.toUpperCase());
    }

    private static char[] toDecodedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 41); // {")"}
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its index mod 5, then interns the result; for example,
     * index 7 gives 7 % 5 = 2 and key 100.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66; // {"B"}
                    break;
                case 1:
                    key = 13; // {"\r"}
                    break;
                case 2:
                    key = 100; // {"d"}
                    break;
                case 3:
                    key = 97; // {"a"}
                    break;
                default:
                    key = 41; // {")"}
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
