/*
 * Encrypts strings to Base64 text and decrypts them back, using a javax.crypto Cipher built from
 * an algorithm name, key bytes and an IV. The static factories pick one of the two algorithm names
 * in strings. They either take raw key bytes with a new eight-byte IV, or derive both key and IV
 * from a password through Crypto.deriveBytes. Every field is final, and each encrypt or decrypt
 * call asks Crypto for its own cipher. Text becomes bytes through the charset name held in
 * encoding.
 */
package com.elrorio.util.cipher;

import com.elrorio.util.Base64Format;
import com.elrorio.util.ArgChecks;

import javax.crypto.Cipher;

public class StringCipher {

    /**
     * Charset name used both to encode plaintext and to rebuild it, so a round trip gets back the
     * same characters.
     */
    private static final String encoding;
    private final String algorithm;
    private final byte[] key;
    private final byte[] iv;
    /**
     * Two algorithm names: index 0 serves fromKey and fromPassword, index 1 serves fromKeyBytes
     * and fromPasswordBytes.
     */
    private static final String[] strings;

    public static StringCipher fromKey(byte[] key) {
        // The caller's array becomes the key without a copy, so changing it later changes this
        // cipher.
        return new StringCipher(strings[0], key, new byte[8]);
    }

    public static StringCipher fromPassword(String password) {
        return fromEncodedKey(strings[0], password);
    }

    public static StringCipher fromKeyBytes(byte[] key) {
        return new StringCipher(strings[1], key, new byte[8]);
    }

    public static StringCipher fromPasswordBytes(String password) {
        return fromEncodedKey(strings[1], password);
    }

    public static StringCipher fromEncodedKey(String algorithm, String password) {
        // Key and IV both come from these same characters, with lengths 16 and 8.
        char[] chars = password.toCharArray();
        try {
            final byte[] key = Crypto.deriveBytes(chars, 16);
            final byte[] iv = Crypto.deriveBytes(chars, 8);
            return new StringCipher(algorithm, key, iv);
        } catch (CryptoException e) {
            // CryptoException is rethrown unchecked, so none of the factories declare a checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new instance on every call, so key derivation runs again each time.
     */
    public static String encryptWithKey(String data, String key) {
        return fromPassword(key).encrypt(data);
    }

    public static String decryptWithKey(String data, String key) {
        return fromPassword(key).decrypt(data);
    }

    /**
     * Stores references to the given arrays, not copies.
     */
    public StringCipher(final String algorithm, final byte[] key, final byte[] iv) {
        ArgChecks.requireNonNull((Object) algorithm);
        this.algorithm = algorithm;
        ArgChecks.requireNonNull(key);
        this.key = key;
        ArgChecks.requireNonNull(iv);
        this.iv = iv;
    }

    public String encrypt(String data) {
        // Null and empty input bypass the cipher, so encrypting "" gives "" and decrypting ""
        // gives "" again.
        if (data == null) {
            return null;
        }
        if (data.length() == 0) {
            return "";
        }

        try {
            final Cipher cipher = Crypto.encryptCipher(algorithm, key, iv, null);
            final byte[] finalData = cipher.doFinal(data.getBytes(encoding));
            return Base64Format.formatData(finalData);
        } catch (Exception e) {
            // Any failure, including an unsupported charset name or bad key, comes out as
            // CipherException.
            throw new CipherException(e);
        }
    }

    public String decrypt(String data) {
        if (data == null) {
            return null;
        }
        if (data.length() == 0) {
            return "";
        }

        try {
            final Cipher cipher = Crypto.decryptCipher(algorithm, key, iv, null);
            // Base64 is parsed before decryption, so malformed text also ends up as
            // CipherException.
            final byte[] finalData = cipher.doFinal(Base64Format.parseData(data));
            return new String(finalData, encoding);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    static {
        // Runs at class initialization, before any factory can read strings or any call can read
        // encoding.
        encoding = decode("");
        strings = new String[]{decode(""), decode("")};
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 65;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
