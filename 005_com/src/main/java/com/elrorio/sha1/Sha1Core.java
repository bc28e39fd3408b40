/*
 * Holds the five 32-bit SHA-1 chaining words and applies the compression function one block at a
 * time. processBlock takes an 80-word array whose first sixteen words are the block. It expands
 * the remaining words in place, runs the rounds over working copies a..e and adds those back into
 * h0..h4. The getters expose the chaining words once the final block is done, and reset restores
 * the standard initial values.
 */
package com.elrorio.sha1;

public class Sha1Core {

    /**
     * Block size in bytes. WORD_COUNT is that block in 32-bit words, ROUND_WORDS is the expanded
     * schedule length and LENGTH_BYTES is the size of the trailing length field.
     */
    public static final int BLOCK_LENGTH = 64;
    public static final int WORD_COUNT = 16;
    public static final int ROUND_WORDS = 80;
    public static final int LENGTH_BYTES = 8;


    /**
     * Standard SHA-1 initial chaining values, restored by initialize.
     */
    private static final int INIT_H0 = 0x67452301;
    private static final int INIT_H1 = 0xEFCDAB89;
    private static final int INIT_H2 = 0x98BADCFE;
    private static final int INIT_H3 = 0x10325476;
    private static final int INIT_H4 = 0xC3D2E1F0;


    /**
     * Additive round constants, one for each group of 20 rounds.
     */
    private static final int ROUND_K0 = 0x5A827999;
    private static final int ROUND_K1 = 0x6ED9EBA1;
    private static final int ROUND_K2 = 0x8F1BBCDC;
    private static final int ROUND_K3 = 0xCA62C1D6;

    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;

    public Sha1Core() {
        initialize();
    }

    public void reset() {
        initialize();
    }

    /**
     * Runs schedule.length rounds, so the array must hold ROUND_WORDS entries with words 0..15
     * already filled; the caller's array is modified.
     */
    public void processBlock(int[] schedule) {
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        for (int i = 0; i < schedule.length; i++) {
            if (i >= WORD_COUNT) {
                // Message expansion: word i is words i-3, i-8, i-14 and i-16 XORed and rotated
                // left by 1. For example, word 16 uses words 13, 8, 2 and 0.
                schedule[i] = Integer.rotateLeft(schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16], 1);
            }

            int t;
            // Each group of 20 rounds picks its own boolean function and constant: choose, parity,
            // majority, then parity again.
            if (i < 20) {
                t = Integer.rotateLeft(a, 5) + ch(b, c, d) + e + schedule[i] + ROUND_K0;
            } else if (i < 40) {
                t = Integer.rotateLeft(a, 5) + parity(b, c, d) + e + schedule[i] + ROUND_K1;
            } else if (i < 60) {
                t = Integer.rotateLeft(a, 5) + majority(b, c, d) + e + schedule[i] + ROUND_K2;
            } else {
                t = Integer.rotateLeft(a, 5) + parity2(b, c, d) + e + schedule[i] + ROUND_K3;
            }

            // Shifts the working words along; the int additions above wrap modulo 2^32, as the
            // algorithm expects.
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = t;
        }

        // Feed-forward: adding this block's result into the chaining words lets each later block
        // build on the earlier ones.
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
    }

    public int getH0() {
        return h0;
    }

    public int getH1() {
        return h1;
    }

    public int getH2() {
        return h2;
    }

    public int getH3() {
        return h3;
    }

    public int getH4() {
        return h4;
    }

    @Override
    public String toString() {
        return SIGNATURE[4] +
                h0 +
                SIGNATURE[2] +
                h1 +
                SIGNATURE[0] +
                h2 +
                SIGNATURE[3] +
                h3 +
                SIGNATURE[1] +
                h4 +
                '}';
    }

    private void initialize() {
        h0 = INIT_H0;
        h1 = INIT_H1;
        h2 = INIT_H2;
        h3 = INIT_H3;
        h4 = INIT_H4;
    }

    private int ch(int x, int y, int z) {
        // Where a bit of x is set, the result takes that bit from y; where it is clear, from z.
        return (x & y) ^ (z & ~x);
    }

    private int parity(int x, int y, int z) {
        return x^y^z;
    }

    private int majority(int x, int y, int z) {
        // A result bit is set when at least two of the three inputs have it set.
        return (x & y) | (x & z) | (y & z);
    }

    private int parity2(int x, int y, int z) {
        return x^y^z;
    }

    private static final String[] SIGNATURE = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // XOR-decodes an embedded string with a five-value rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 8; break;
                case 1: key = 72; break;
                case 2: key = 127; break;
                case 3: key = 65; break;
                default: key = 15;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
