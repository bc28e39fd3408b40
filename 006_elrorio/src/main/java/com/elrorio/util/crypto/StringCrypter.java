package com.elrorio.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers text (passwords in configuration files) with a fixed key; the cipher text is given in Base64.
 */
public class StringCrypter {

    private final String algorithm;

    private final byte[] key;

    protected StringCrypter(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        // Copied so later changes to the caller's array leave the key unchanged.
        this.key = key.clone();
    }

    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter("Blowfish", key);
    }

    public String encrypt(String text) {
        // null stays null. An empty text is still enciphered, unlike in decrypt.
        if (text == null) return null;
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) {
        // null and "" come back as they are. Text that is not Base64 throws
        // IllegalArgumentException.
        if (text == null || text.length() == 0) return text;
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The key is taken here, not when the crypter is made: an empty key fails on use. */
    private byte[] run(int mode, byte[] data) {
        try {
            // A new Cipher each call, since Cipher instances are not thread-safe.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as a wrong key or bad padding, surface unchecked.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
