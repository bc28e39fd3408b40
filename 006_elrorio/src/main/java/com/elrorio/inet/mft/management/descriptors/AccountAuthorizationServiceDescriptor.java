/*
 * Stores two limits for account authorization, a maximum attempt count and a timeout. While a
 * field is still zero or negative, its getter falls back to DEFAULT_ATTEMPTS or DEFAULT_TIMEOUT.
 * The two-argument constructor routes both values through the setters, and each setter passes the
 * value, a bound of 0 and messages[0] to Assert.greater before storing it. The no-argument
 * constructor leaves both fields at zero, so its getters report 3 and 60000. Both strings in
 * messages are built in the static block, which runs before any constructor, so the setters and
 * toString can index it.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000L;

    private int maxAttempts;
    private long maxTimeout;

    private static final String messages[];

    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int maxAttempts) {
        // The int is widened to long for this call, and both setters share messages[0] as their
        // message.
        Assert.greater(maxAttempts, 0L, messages[0]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[0]);
        this.maxTimeout = maxTimeout;
    }

    public String toString() {
        // Returns the second decoded string, which is separate from the message the setters pass
        // to Assert.
        return messages[1];
    }

    static {
        messages = (new String[] {
            decodeToString(toKeyChars("")), decodeToString(toKeyChars(""))
        });
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            char target[] = chars;
            int i = 0;
            // A one-character input is XORed with 0x73 here and then with 58 in decodeToString, so
            // its net key is 0x73 ^ 58 = 0x49.
            target[i] = (char)(target[i] ^ 0x73);
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeToString(char chars[]) {
        int j = chars.length;
        char buffer[] = chars;
        for(int i = 0; (j = buffer.length) > i; i++) {
            char target[] = buffer;
            int l = i;
            char c = target[l];
            int k;
            switch(i % 5) {
            case 0:
                k = 58;
                break;

            case 1:
                k = 50;
                break;

            case 2:
                k = 33;
                break;

            case 3:
                k = 119;
                break;

            default:
                k = 115;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        return (new String(buffer)).intern();
    }
}
