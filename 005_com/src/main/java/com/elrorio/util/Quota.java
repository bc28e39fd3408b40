/*
 * Tracks how much of a fixed, non-negative limit has been used. consume adds to the used amount
 * but never past the limit, and reset sets it back to zero. Both return the same Quota so calls
 * can be chained. The fields are not synchronized.
 */
package com.elrorio.util;

public class Quota {

    private final long limit;
    private long used;
    private static final String[] STRINGS;

    // Decodes the string constants used below.
    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 25;
                        break;
                    default:
                        key = 126;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public Quota(long limit) {
        // A limit of 0 is accepted and gives a quota that is exhausted from the start.
        ArgChecks.checkAtLeast(limit, 0L, STRINGS[2]);
        this.limit = limit;
    }

    public long getLimit() {
        return limit;
    }

    public long getUsed() {
        return used;
    }

    public long getRemaining() {
        return limit - used;
    }

    public Quota consumeOne() {
        return consume(1L);
    }

    public Quota consume(long count) {
        ArgChecks.checkAtLeast(count, 0L, STRINGS[3]);
        // Clamps to what remains, so used never exceeds limit. For example, with limit 10 and used
        // 8, consume(5) adds min(2, 5) = 2 and leaves used at 10.
        used += Math.min(getRemaining(), count);
        return this;
    }

    public Quota reset() {
        used = 0L;
        return this;
    }
    
    public boolean isExhausted() {
        // Uses <= so that a zero limit counts as exhausted before any consume.
        return limit <= used;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return STRINGS[0] + limit + STRINGS[1] + used + '}';
    }

}
