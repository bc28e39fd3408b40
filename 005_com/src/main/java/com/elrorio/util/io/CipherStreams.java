/*
 * Wraps byte streams so data is encrypted or decrypted as it passes through, using a fixed key and
 * a transformation built from a decoded template plus the algorithm name. Every wrap or unwrap
 * call gets a new Cipher from createCipher, so no two streams share cipher state. Any setup
 * failure is rethrown inside a WrappedIOException.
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

public class CipherStreams implements StreamFilter2 {

    private static final String FIRST_STRING;
    private final String algorithm;
    private final byte[] key;
    private static final String[] STRINGS;

    // decodes the constants; each segment after the first is prefixed by its length
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0013';
        int offset = -1;
        // offset starts at -1 so the first increment lands on 0. The first segment is 19 chars
        // long, and after each segment offset points at the next segment's length char, which the
        // next increment skips.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + segmentLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (33 ^ mask));
            }
            // strings has two slots, so the packed text must hold no more than two segments.
            strings[count++] = new String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = strings;
        FIRST_STRING = STRINGS[0];
    }

    public CipherStreams(String algorithm, byte[] key) {
        ArgChecks.checkNotNull((Object) algorithm);
        this.algorithm = algorithm;
        ArgChecks.checkNotNull(key);
        // The key array is kept by reference, so later changes to it affect ciphers built
        // afterwards.
        this.key = key;
    }

    @Override
    public InputStream unwrapInput(InputStream stream) throws IOException {
        try {
            // Bytes read through the returned stream come out encrypted.
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            return new CipherInputStream(stream, cipher);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    @Override
    public InputStream wrapInput(InputStream stream) throws IOException {
        try {
            // Decrypts on read, so it reads back what wrapOutput wrote with the same algorithm and
            // key.
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            return new CipherInputStream(stream, cipher);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    /**
     * Exact opposite of wrapInput
     */
    @Override
    public OutputStream wrapOutput(OutputStream stream) throws IOException {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            return new CipherOutputStream(stream, cipher);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    /**
     * Exact opposite of wrapOutput
     */
    @Override
    public OutputStream unwrapOutput(OutputStream stream) throws IOException {
        try {
            // Decrypts bytes on their way to the underlying stream.
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            return new CipherOutputStream(stream, cipher);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    private Cipher createCipher(int cipherMode)
            throws Exception  {
        // The algorithm name is substituted into the STRINGS[1] template to form the
        // transformation passed to getInstance.
        Cipher cipher = Cipher.getInstance(String.format(STRINGS[1], algorithm));
        byte[] secretIv = new byte[cipher.getBlockSize()];
        // A key that the named algorithm rejects makes init throw, and the calling method rethrows
        // it wrapped.
        cipher.init(cipherMode, new SecretKeySpec(key, algorithm), new IvParameterSpec(secretIv));
        return cipher;
    }

}
