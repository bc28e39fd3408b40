/*
 * Stores an attempt limit and a timeout for IP authorization, and both must be positive when set.
 * A stored 0 marks a value as unset, so an instance made with the no-argument constructor reports
 * 3 attempts and 60000 ms. The message table is built in the static block before any instance
 * exists, and messages[0] is the failure text for both setters.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {
    static private final String[] messages;

    static {
        String[] temp = new String[2];
        temp[0] = decodeString(toScrambledChars(""));
        temp[1] = decodeString(toScrambledChars(""));
        messages = temp;
    }

    public final static int DEFAULT_ATTEMPTS = 3;
    /**
     * 1000 * 60 = 60000 ms.
     */
    public final static long DEFAULT_TIMEOUT = 1000 * 60;        // 1 min

    private int maxAttempts;
    private long maxTimeout;

    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
    }

    public IPAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        // 0 means unset; setMaxAttempts only stores values above 0.
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int maxAttempts) {
        // The int is compared as a long against 0, so 0 and negatives are refused.
        Assert.greater(maxAttempts, 0L, messages[0]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        // Same rule as getMaxAttempts: 0 reads as DEFAULT_TIMEOUT.
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[0]);
        this.maxTimeout = maxTimeout;
    }

    public String toString() {
        return messages[1];
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x63, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x63;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 88;
                    break;
                case 1:
                    encoded[i] ^= 70;
                    break;
                case 2:
                    encoded[i] ^= 52;
                    break;
                case 3:
                    encoded[i] ^= 45;
                    break;
                default:
                    encoded[i] ^= 99;
            }
        }
        return new String(encoded).intern();
    }
}
