/*
 * Holds a key string and an absolute expiry time, fixed at construction as the current time plus
 * the lifetime in milliseconds. Equality and hashing use only the key, so two instances with the
 * same key and different expiry times are equal and take one slot in a set. dispatch hands the key
 * to an ExpiredKeyOperation on the given context.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventContext;

class ExpiringKey {

    private final String key;
    private final long expiryTime;

    private static final String[] lookupStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    private ExpiringKey(String key, long lifetime) {
        this.key = key;
        // Example: a lifetime of 60000 created at time T expires at T + 60000. A lifetime near
        // Long.MAX_VALUE overflows to a negative time, which counts as expired at once.
        this.expiryTime = System.currentTimeMillis() + lifetime;
    }

    public boolean isExpired() {
        // An expiry time equal to the current time already counts as expired.
        return expiryTime <= System.currentTimeMillis();
    }

    public void dispatch(EventContext context) throws Exception {
        new ExpiredKeyOperation(context, key).execute();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExpiringKey that = (ExpiringKey) o;
        if (!key.equals(that.key)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        // The expiry time is printed as raw epoch milliseconds.
        return lookupStrings[1] + key + '\'' + lookupStrings[0] + expiryTime + "";
    }


    // First stage of the string decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x37;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "\u0010e2y7".charAt(i % 5);
        return new String(chars).intern();
    }
}
