/*
 * Derives symmetric keys from a passphrase. The constructor encodes the passphrase once. createKey
 * then fills a buffer, rounded up to whole 16-byte blocks, one block at a time with a digest of
 * the passphrase followed by every byte produced so far. It returns the first length bytes as a
 * SecretKeySpec. createIv returns a zero-filled array of the requested size. The digest name,
 * charset and error text are constants set in the static initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    private static final String errorMessage;
    private static final String charsetName;
    private static final String digestAlgorithm;

    /**
     * Number of digest bytes taken per round; a digest shorter than 16 bytes makes arraycopy
     * throw, which surfaces as RuntimeException.
     */
    private static final int blockSize = 16;

    /**
     * getPassphrase decodes these bytes back with the same charset, so the round trip depends on
     * that charset covering every character of the passphrase.
     */
    private final byte[] passphrase;

    public KeyFactory(String newPassphrase) {
        ArgChecks.notNull(newPassphrase);

        try {
            passphrase = newPassphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException badException) {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new RuntimeException(badException.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphrase, charsetName);
        } catch (UnsupportedEncodingException badException) {
            throw new RuntimeException(badException.getMessage());
        }
    }

    public Key createKey(String algorithm, int length) {
        int controlFlag = SSHComFormat.controlFlag;
        try {
            MessageDigest digester = MessageDigest.getInstance(digestAlgorithm);
            // For example, length 24 pads to 32, so the loop below runs two rounds.
            int paddedKeyLength = paddedLength(length);
            byte[] result = new byte[paddedKeyLength];
            int resultOffset = 0;

            // each block hashes the passphrase followed by the key bytes produced so far
            while (resultOffset <= result.length - blockSize) {
                digester.update(passphrase);
                // The first round hashes the passphrase alone and the second hashes the passphrase
                // plus the first 16 bytes. digest() resets the digester, so each round starts
                // fresh.
                digester.update(result, 0, resultOffset);

                byte[] hashedContents = digester.digest();

                System.arraycopy(
                    hashedContents,
                    0,
                    result,
                    resultOffset,
                    blockSize);

                resultOffset += blockSize;
                if (controlFlag != 0) {
                    break;
                }
            }
            // Trims to the requested length; for length 24 this keeps bytes 0 to 23 of the 32-byte
            // buffer. Any failure, including a bad algorithm or length, is rethrown as
            // RuntimeException.
            return new SecretKeySpec(result, 0, length, algorithm);

        } catch (Exception badException) {
            throw new RuntimeException(badException.getMessage());
        }
    }


    private int paddedLength(int size) {
        int result = size;
        if (SSHComFormat.controlFlag != 0) {
            return size % blockSize;
        }
        // Sizes below one block, zero and negatives included, become 16: 5 gives 16, 16 stays 16,
        // 17 gives 32, 33 gives 48.
        if(result < blockSize) {
            result = blockSize;
        } else {
            if (size % blockSize != 0) {
                result += blockSize - size % blockSize;
            }
        }

        return result;
    }

    public byte[] createIv(int length) {
        ArgChecks.atLeast(
            length,
            0L,
            errorMessage);

        // Java fills new arrays with zeros, so every call returns the same contents for a given
        // length; length 0 gives an empty array.
        return new byte[length];
    }

    // decodes the string constants
    static {
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                if (index % 5 == 0) key = 'h';
                else if (index % 5 == 1) key = 'b';
                else if (index % 5 == 2) key = 'r';
                else if (index % 5 == 3) key = '}';
                else key = 'f';
                chars[index] = (char) (chars[index] ^ key);
            }
            errorMessage = (new String(chars)).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                if (index % 5 == 0) key = 'h';
                else if (index % 5 == 1) key = 'b';
                else if (index % 5 == 2) key = 'r';
                else if (index % 5 == 3) key = '}';
                else key = 'f';
                chars[index] = (char) (chars[index] ^ key);
            }
            charsetName = (new String(chars)).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                if (index % 5 == 0) key = 'h';
                else if (index % 5 == 1) key = 'b';
                else if (index % 5 == 2) key = 'r';
                else if (index % 5 == 3) key = '}';
                else key = 'f';
                chars[index] = (char) (chars[index] ^ key);
            }
            digestAlgorithm = (new String(chars)).intern();
        }
    }


}
