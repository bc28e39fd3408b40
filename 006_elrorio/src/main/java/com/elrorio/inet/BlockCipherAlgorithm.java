/*
 * Describes one SSH block cipher by its JCE transformation, provider, key length and IV length,
 * and builds a fresh Cipher for each direction from the key and IV the caller supplies. Each
 * JceCipher wraps one initialised Cipher and feeds it through update, so the cipher state carries
 * from one packet to the next.
 */
package com.elrorio.inet;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An SSH block cipher algorithm done by a JCE cipher (transformation name, provider, key and IV lengths).
 */
public class BlockCipherAlgorithm implements CommandHandler5 {

    private final String transformation;
    private final String provider;
    private final int keyLength;
    private final int ivLength;

    public BlockCipherAlgorithm(String transformation, String provider, int keyLength, int ivLength) {
        this.transformation = transformation;
        this.provider = provider;
        this.keyLength = keyLength;
        this.ivLength = ivLength;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public int getIvLength() {
        return ivLength;
    }

    public CipherContext2 createSendCipher(byte[] key, byte[] iv) {
        return new JceCipher(create(Cipher.ENCRYPT_MODE, key, iv));
    }

    public CipherContext2 createReceiveCipher(byte[] key, byte[] iv) {
        return new JceCipher(create(Cipher.DECRYPT_MODE, key, iv));
    }

    private Cipher create(int mode, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation, provider);
            // The key algorithm is the transformation up to the first slash, so AES/CTR/NoPadding
            // gives AES; a name without a slash is used whole.
            String algorithm = transformation.indexOf('/') < 0 ? transformation : transformation.substring(0, transformation.indexOf('/'));
            // Only the first keyLength and ivLength bytes are used, so longer arrays are cut.
            // Arrays shorter than those lengths make the spec constructors throw
            // IllegalArgumentException.
            cipher.init(mode, new SecretKeySpec(key, 0, keyLength, algorithm), new IvParameterSpec(iv, 0, ivLength));
            return cipher;
        } catch (GeneralSecurityException e) {
            // Checked errors, such as an unknown provider or a bad key, become unchecked here, and
            // only the message is kept.
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static final class JceCipher implements CipherContext2 {

        private final Cipher cipher;

        JceCipher(Cipher cipher) {
            this.cipher = cipher;
        }

        public int getBlockSize() {
            return cipher.getBlockSize();
        }

        public void process(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
            try {
                // update writes its output into out starting at outOffset. A buffer that is too
                // short raises ShortBufferException, which is rethrown unchecked.
                cipher.update(in, inOffset, length, out, outOffset);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }
}
