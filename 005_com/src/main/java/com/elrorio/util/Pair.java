/*
 * Mutable two-value holder with public fields and accessors, compared by value. equals and
 * hashCode treat null components as equal to each other and hash them as 0. toString joins the two
 * values with text from STRINGS, which is built once at class load.
 */
package com.elrorio.util;

public final class Pair<F, S> {
    /**
     * These fields are public and mutable, so changing a component of a Pair used as a hash key
     * changes its hashCode and can lose it in a HashMap or HashSet.
     */
    public F first;
    public S second;

    private static final String[] STRINGS;

    // string table
    static {
        // Fills STRINGS at class load; toString reads entries 0 and 1, and the table is sized for
        // two.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int pos = -1;
        outer:
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
            int charCount = chars.length;
            int seed = 72;
            int j = 0;
            while (true) {
                if (charCount <= j) {
                    decoded[count++] = new String(chars).intern();
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                int key;
                switch (j % 7) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 39;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
                j++;
            }
        }
    }

    public static <F, S> Pair<F, S> of(final F first, final S second) {
        return new Pair<F, S>(first, second);
    }

    /**
     * Uses one value for both components, so of(x) equals of(x, x).
     */
    public static <F> Pair<F, F> of(final F value) {
        return of(value, value);
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public Pair() {
        this(null, null);
    }

    public F getFirst() {
        return this.first;
    }

    public void setFirst(F value) {
        this.first = value;
    }

    public S getSecond() {
        return this.second;
    }

    public void setSecond(S value) {
        this.second = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o != null) {
                // Compares exact classes; Pair is final, so no subclass instance can match.
                if (getClass() == o.getClass()) {
                    final Pair other = (Pair) o;
                    // Compares each component in a null-safe way: Pair(null, 1) equals Pair(null,
                    // 1) but not Pair(0, 1).
                    return (first == null ? other.first == null : first.equals(other.first)) &&
                            (second == null ? other.second == null : second.equals(other.second));
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplies first's hash by 31 and adds second's: hashes 2 and 5 give 67, and nulls count
        // as 0.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return STRINGS[1] + first +
                STRINGS[0] + second +
                '}';
    }
}
