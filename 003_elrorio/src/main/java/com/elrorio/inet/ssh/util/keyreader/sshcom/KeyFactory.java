/*
 * Derives symmetric keys from a passphrase by chained hashing and hands out IVs for IKeyFactory
 * callers. The passphrase is kept only as bytes in a fixed charset. createKey fills a buffer sized
 * by roundToBlockSize one block per round, and each round hashes the passphrase followed by every
 * block made so far. Checked exceptions from charset or digest lookups are rethrown as
 * RuntimeException with only their message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    private final byte[] passphraseBytes;
    private static final String ivLengthMessage = unmask("");
    private static final String charsetName = unmask("");
    private static final String digestAlgorithm = unmask("");
    /**
     * Serves both as the rounding unit for the key buffer and as the number of digest bytes copied
     * per round, so the digest must give at least 16 bytes or arraycopy throws.
     */
    private static final int blockSize = 16;

    // Restores a string kept in masked form.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public KeyFactory(String passphrase) {
        ArgChecks.checkNotNull((Object) passphrase);
        try
        {
            passphraseBytes = passphrase.getBytes(charsetName);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try
        {
            return new String(passphraseBytes, charsetName);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithmName, int keyLength) {
        try
        {
            MessageDigest hash = MessageDigest.getInstance(digestAlgorithm);
            byte keyBytes[] = new byte[roundToBlockSize(keyLength)];
            int offset = 0;
            do {
                // Stops once no full block fits. For keyLength 24 the buffer is 32 bytes: round
                // one hashes the passphrase into bytes 0-15, and round two hashes the passphrase
                // plus bytes 0-15 into bytes 16-31. Offset 32 then exceeds 16, and the key is the
                // first 24 bytes.
                if(offset > keyBytes.length - blockSize) {
                    break;
                }
                hash.update(passphraseBytes);
                hash.update(keyBytes, 0, offset);
                System.arraycopy(hash.digest(), 0, keyBytes, offset, blockSize);
                offset += blockSize;
                if(SSHComFormat.controlFlag) {
                    break;
                }
            } while(true);
            return new SecretKeySpec(keyBytes, 0, keyLength, algorithmName);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    private int roundToBlockSize(int keyLength) {
        int size = keyLength;
        if(!SSHComFormat.controlFlag) {
            // With the flag clear, a length of 16 or less, including zero and negative values,
            // grows to one block. A larger length rounds up to the next multiple of 16, so 20
            // becomes 32.
            size = size > blockSize? keyLength : blockSize;
        }
        int remainder = size % blockSize;
        int result = remainder;
        if(!SSHComFormat.controlFlag) {
            if(remainder != 0) {
                size += blockSize - remainder;
            }
            result = size;
        }
        return result;
    }

    public byte[] createIv(int ivLength) {
        ArgChecks.checkAtLeast(ivLength, 0L, ivLengthMessage);
        // A new Java array, so every byte is zero.
        return new byte[ivLength];
    }
}
