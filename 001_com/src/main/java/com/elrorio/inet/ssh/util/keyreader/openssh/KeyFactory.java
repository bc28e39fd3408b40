/*
 * Derives a secret key and an IV from a passphrase and a stored IV. The constructor encodes the
 * passphrase once and keeps a private copy of the IV. createKey chains digests of the passphrase
 * and IV to fill the key bytes, and createIv returns a prefix of the stored IV. Neither stored
 * array changes after construction, so one instance can serve repeated calls.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private final static String digestAlgorithm = decode("");
    /**
     * The fill loop in createKey copies one whole digest into each slot of this size, and
     * paddedLength rounds up to this size.
     */
    private final static int blockSize = 16;
    private final static String charsetName = decode("");
    private static String lengthMessage = decode("");

    private final byte[] passphrase;
    private final byte[] iv;

    // strings are stored XOR-masked with a five-character key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The IV is cloned so that later changes by the caller cannot alter the derived keys. An
     * unsupported charset is rethrown as an unchecked RuntimeException that keeps only the
     * message.
     */
    public KeyFactory(String passphrase, byte[] iv) {
        ArgChecks.checkNotNull((Object) passphrase);
        ArgChecks.checkNotNull(iv);

        try {
            this.passphrase = passphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }

        this.iv = (byte[]) iv.clone();
    }

    /**
     * Rebuilds the passphrase by decoding the stored bytes with the same charset.
     */
    public String getPassphrase() {
        try {
            return new String(passphrase, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns a copy so callers cannot change the stored IV.
     */
    public byte[] getIv() {
        return (byte[]) iv.clone();
    }

    /**
     * Round one digests the passphrase followed by the IV. Each later round digests the previous
     * digest, then the passphrase, then the IV. For a length of 24, the buffer is padded to 32
     * bytes, two rounds fill offsets 0 and 16, and the key uses the first 24 bytes.
     */
    public Key createKey(String algorithm, int length) throws NoSuchAlgorithmException {
        ArgChecks.checkNotEmpty(algorithm);
        ArgChecks.checkMinValue(length, 0L, lengthMessage);

        byte[] keyData = new byte[paddedLength(length)];

        MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
        for(int offset = 0; offset <= keyData.length - blockSize; offset += blockSize) {
            md.update(passphrase);
            md.update(iv);

            byte[] digest = md.digest();
            System.arraycopy(digest, 0, keyData, offset, digest.length);
            // digest() resets the MessageDigest, so feeding the digest back in here makes it the
            // prefix of the next round's input. Each call gets a fresh instance, so anything left
            // over from the last round is never used.
            md.update(digest, 0, digest.length);
        }

        return new SecretKeySpec(keyData, 0, length, algorithm);
    }

    /**
     * Copies as many bytes as both arrays allow and leaves any remaining bytes zero. Asking for 8
     * bytes from a 16-byte stored IV gives its first 8 bytes, and asking for 0 gives an empty
     * array.
     */
    public byte[] createIv(int length) {
        ArgChecks.checkMinValue(length, 0L, lengthMessage);

        byte[] iv = new byte[length];
        int m = Math.min(iv.length, this.iv.length);
        System.arraycopy(this.iv, 0, iv, 0, m);
        return iv;
    }

    /**
     * Returns at least one block, rounded up to a multiple of blockSize. For example, 0 gives 16,
     * 24 gives 32 and 33 gives 48.
     */
    private int paddedLength(int length) {
        length = (length > blockSize) ? length : blockSize;
        int mod = length % blockSize;
        if (mod != 0) {
            length += blockSize - mod;
        }
        return length;
    }
}
