/*
 * Derives a symmetric key from a password. The password is stored as bytes in CHARSET, and getText
 * converts those bytes back. deriveKey hashes an int from a Sequence together with those bytes
 * using the digest named by ALGO. It repeats this, copying 20 bytes of each digest into a buffer
 * rounded up to a multiple of 20, and cuts the result to the requested size. Both constant names
 * are resolved in the static block before any instance exists.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Functionality to get cryptographic keys based on password.
 */
public class KeyDerivation {

    private final static String ALGO;
    /**
     * This many bytes are copied from each digest. A digest shorter than 20 bytes makes arraycopy
     * fail, and that failure surfaces as a RuntimeException.
     */
    private static final int HASH_LENGTH = 20;
    private static final String CHARSET;
    private final byte[] data;

    static {
        CHARSET = decode(toKeyChars(""));
        ALGO = decode(toKeyChars(""));
    }

    /**
     * A null password is rejected. An unsupported charset becomes a RuntimeException that carries
     * only the message.
     */
    public KeyDerivation(String password) {
        Assert.notNull(password);
        try {
            data = password.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getText() {
        try {
            return new String(data, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Worked example: keySize 24 rounds the buffer up to 40, so the loop runs at i = 0 and i = 20
     * and stops at 40. SecretKeySpec then keeps the first 24 bytes. keySize 16 gives a 20-byte
     * buffer, one digest, and the first 16 bytes.
     */
    public Key deriveKey(String algorithm, int keySize) {
        int flags = PuttyKeyLoader.readFlags;
        try {
            // A fresh digest is created on each call. digest() resets it, so each round hashes
            // only that round's int and the password.
            MessageDigest digest = MessageDigest.getInstance(ALGO);

            byte[] key = new byte[roundUpToHashBlock(keySize)];
            IntBytes intWrapper = new IntBytes();

            Sequence sequence = new Sequence(0L, 0x7fffffffL);
            // The buffer length is a multiple of 20, so this condition runs exactly length/20
            // rounds.
            for (int i = 0; i <= key.length - HASH_LENGTH;) {
                intWrapper.setValue((int) sequence.nextValue());
                digest.update(intWrapper.toByteArray());
                digest.update(data);
                byte[] hash = digest.digest();
                System.arraycopy(hash, 0, key, i, HASH_LENGTH);
                i += HASH_LENGTH;
                if (flags != 0) {
                    break;
                }
            }

            SecretKeySpec secretKeySpec = new SecretKeySpec(key, 0, keySize, algorithm);
            if (Event.debugMode) { int next = flags + 1; PuttyKeyLoader.readFlags = next; }
            return secretKeySpec;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] allocateBuffer(int size) {
        // size must be greater than 0, with s as the assertion message.
        Assert.greater(size, 0L, s);
        return new byte[size];
    }

    /**
     * Raises keySize to at least 20 and then up to the next multiple of 20. For example, 5 becomes
     * 20, 20 stays 20, and 41 becomes 60.
     */
    private int roundUpToHashBlock(int keySize) {
        int roundedUp = keySize > HASH_LENGTH ? keySize : HASH_LENGTH;
        int remainder = roundedUp % HASH_LENGTH;
        if (remainder != 0) {
            roundedUp = roundedUp + (HASH_LENGTH - remainder);
        }
        return roundedUp;
    }

    /**
     * XORs each char with one of five masks picked by index mod 5, in place, then interns the
     * result.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = 'J';
                    break;

                case 1: // '\001'
                    mask = '<';
                    break;

                case 2: // '\002'
                    mask = '}';
                    break;

                case 3: // '\003'
                    mask = '\036';
                    break;

                default:
                    mask = 'M';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toKeyChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : 'M';
        return chars;
    }

    /**
     * Message text for the size assertion in allocateBuffer.
     */
    private static final String s = decode(toKeyChars(""));

}
