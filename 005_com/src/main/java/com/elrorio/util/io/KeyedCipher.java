/*
 * Wraps input and output streams so that bytes passing through them are encrypted or decrypted
 * with one symmetric key under a named algorithm. Every wrapping call builds its own Cipher
 * through createCipher. That method inserts the algorithm name into the decoded transformation
 * pattern and initialises the cipher with the key and an IV sized to the cipher's block. Any
 * failure while setting up the cipher is rethrown as a CipherException, so callers see a single
 * exception type.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyedCipher implements StreamCipher {

    /**
     * Used as a String.format pattern in createCipher, where the algorithm name is substituted
     * into it to form the full transformation string.
     */
    private static final String transformation;

    private final String algorithm;
    private final byte[] key;

    // Decodes the string constant, which is stored in encoded form.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        transformation = new String(chars).intern();
    }

    public KeyedCipher(String algorithm, byte[] key) {
        ArgChecks.requireNonNull((Object) algorithm);
        this.algorithm = algorithm;
        ArgChecks.requireNonNull(key);
        // The array is stored by reference, so later changes the caller makes to it alter the key
        // used by ciphers created afterwards.
        this.key = key;
    }

    @Override
    public InputStream encrypt(InputStream s) throws IOException {
        try {
            // The returned stream encrypts lazily: it reads plaintext from s and yields ciphertext
            // as the caller reads. Nothing is processed until the first read.
            return new CipherInputStream(s, createCipher(Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    @Override
    public InputStream decrypt(InputStream s) throws IOException {
        try {
            return new CipherInputStream(s, createCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    @Override
    public OutputStream encrypt(OutputStream s) throws IOException {
        try {
            // Bytes written to the returned stream are encrypted before reaching s. The final
            // block is only flushed when the returned stream is closed, so callers must close it
            // rather than s.
            return new CipherOutputStream(s, createCipher(Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    @Override
    public OutputStream decrypt(OutputStream s) throws IOException {
        try {
            // The returned stream decrypts what is written into it and passes the plaintext to s.
            // As with encryption, closing it is what completes the last block.
            return new CipherOutputStream(s, createCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    private Cipher createCipher(int mode) throws Exception {
        // Each call creates a fresh Cipher, so streams returned by different calls never share
        // cipher state.
        Cipher cipher = Cipher.getInstance(String.format(transformation, algorithm));
        // The IV length follows the block size reported by the cipher that was actually created,
        // so it matches whichever algorithm the name selected.
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return cipher;
    }

}
