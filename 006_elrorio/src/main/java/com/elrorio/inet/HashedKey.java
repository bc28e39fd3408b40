/*
 * Stores text as bytes in CHARSET and derives symmetric keys from them. deriveKey builds the key
 * block by block: each 16-byte block is the first 16 bytes of a hash over the text followed by all
 * key bytes made so far. The block buffer is rounded up to a multiple of 16 and the requested
 * length is cut from its front. Every failure is rethrown as RuntimeException carrying only the
 * message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class HashedKey {
    private static final String HASH_ALGORITHM;
    private static final int BLOCK_SIZE = 16;
    private static final String CHARSET;
    private final byte bytes[];
    private static final String errorMessage;

    public HashedKey(String text)
    {
        Assert.notNull(text);
        try
        {
            bytes = text.getBytes(CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getText()
    {
        try
        {
            return new String(bytes, CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Example: keyLength 24 rounds to 32, giving two blocks, H(text) then H(text‖block0), and the
     * SecretKeySpec takes the first 24 bytes. HASH_ALGORITHM must give at least 16 bytes, or
     * arraycopy throws.
     */
    public Key deriveKey(String algorithm, int keyLength)
    {
        boolean sync = KeyPairLoader.loopGuard;
        try
        {
            MessageDigest hasher = MessageDigest.getInstance(HASH_ALGORITHM);
            int reqLen = roundToBlock(keyLength);
            byte key[] = new byte[reqLen];
            int byteCounter = 0;
            // Runs once per whole block; when sync is true it stops after the first block.
            while (byteCounter <= key.length - BLOCK_SIZE)
            {
                hasher.update(bytes);
                // Feeding in key[0..byteCounter) ties each block to all earlier ones; for the
                // first block this adds nothing.
                hasher.update(key, 0, byteCounter);
                System.arraycopy(hasher.digest(), 0, key, byteCounter, BLOCK_SIZE);
                byteCounter += BLOCK_SIZE;
                if (sync)
                    break;
            }
            return new SecretKeySpec(key, 0, keyLength, algorithm);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * length must be above 0; the array comes back zero-filled.
     */
    public byte[] createBytes(int length)
    {
        Assert.greater(length, 0L, errorMessage);
        return new byte[length];
    }

    /**
     * Examples: n from 0 to 16 gives 16, 17 gives 32, 32 stays 32.
     */
    private int roundToBlock(int n)
    {
        int requiredLength = n <= BLOCK_SIZE ? BLOCK_SIZE : n;
        int modulo = requiredLength % BLOCK_SIZE;
        if (modulo != 0)
            requiredLength += BLOCK_SIZE - modulo;
        return requiredLength;
    }

    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0x3d;
                case 1 -> 0x6f;
                case 2 -> 0x71;
                case 3 -> 0x30;
                case 4 -> 0x16;
                default -> 0x16;
            };
        }
        return new String(input).intern();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x16;
        return chars;
    }

    static 
    {
        HASH_ALGORITHM = xorDecode(toXorChars(""));
        CHARSET = xorDecode(toXorChars(""));
        errorMessage = xorDecode(toXorChars(""));
    }
}
