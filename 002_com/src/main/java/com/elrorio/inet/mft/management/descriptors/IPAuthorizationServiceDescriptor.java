/*
 * Holds the limits for authorizing by address: an attempt count, a timeout and a restoring
 * timeout. The three-argument constructor calls each setter, so each value is stored only after
 * its Assert call returns. The no-argument constructor leaves all three fields at zero, and the
 * getters then supply DEFAULT_ATTEMPTS and DEFAULT_TIMEOUT. The message texts in STRINGS are built
 * once at class load by toChars followed by decode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000;
    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;
    /**
     * Index 0 is the message for the restoring-timeout check, index 1 is shared by the attempts
     * and timeout checks, and index 2 is what toString returns.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public IPAuthorizationServiceDescriptor() {}

    public int getMaxAttempts() {
        // A zero field, as the no-argument constructor leaves it, falls back to the default, so
        // new IPAuthorizationServiceDescriptor().getMaxAttempts() returns 3.
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int maxAttempts) {
        Assert.greater(maxAttempts, 0L, STRINGS[1]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout > 0L ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, STRINGS[1]);
        this.maxTimeout = maxTimeout;
    }

    /**
     * There is no fallback here, so an unset restoring timeout reads as 0. Unlike the other two
     * setters, setRestoringTimeout uses greaterOrEqual, which lets 0 through.
     */
    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        Assert.greaterOrEqual(restoringTimeout, 0L, STRINGS[0]);
        this.restoringTimeout = restoringTimeout;
    }

    public String toString() {
        return STRINGS[2];
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR, so that character is XORed twice: once
        // here and again in decode with the index-0 key.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position. Index 7 gives 7 % 5 = 2, which selects key 33.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
