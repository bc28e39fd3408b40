/*
 * Holds the five 32-bit chaining words of a SHA-1 computation and applies the SHA-1 compression
 * function to one message block at a time. A caller fills the first 16 entries of an 80-word
 * schedule with the block's big-endian words and calls processBlock. That method expands the rest
 * of the schedule in place, runs 80 rounds and adds the result into the chaining words. The
 * getters expose the words for output, and reset restores the initial values so a new message can
 * start.
 */
package com.elrorio.checksum;

public class Sha1State {

    /**
     * A 64-byte block is 16 words of 4 bytes. The last 8 bytes of the final padded block carry the
     * message bit length, so padding may fill only up to byte 56.
     */
    public static final int blockSize = 64;
    public static final int blockWords = 16;
    public static final int scheduleSize = 80;
    public static final int lengthFieldSize = 8;

    private static final int initH0 = 0x67452301;
    private static final int initH1 = 0xefcdab89;
    private static final int initH2 = 0x98badcfe;
    private static final int initH3 = 0x10325476;
    private static final int initH4 = 0xc3d2e1f0;

    private static final int roundK0 = 0x5a827999;
    private static final int roundK1 = 0x6ed9eba1;
    private static final int roundK2 = 0x8f1bbcdc;
    private static final int roundK3 = 0xca62c1d6;

    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;

    // toString labels are stored XOR-masked and unmasked at class load
    private static final String[] labels = {decode(""), decode(""), decode(""), decode(""), decode("")};

    public Sha1State() {
        initState();
    }

    public void reset() {
        initState();
    }

    /**
     * Precondition: schedule holds at least 16 filled words. Entries from index 16 on are
     * overwritten, so the array also serves as scratch space. Every addition wraps modulo 2^32
     * through int overflow.
     */
    public void processBlock(final int[] schedule) {
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        int i = 0;
        while (i < schedule.length) {
            if(i >= blockWords) {
                // Word 16, for example, uses words 13, 8, 2 and 0, so each word is expanded before
                // round i reads it.
                schedule[i] = Integer.rotateLeft((schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16]), 1);
            }
            if (i < 20) {
                final int o = Integer.rotateLeft(a, 5) + choose(b, c, d) + e + schedule[i] + roundK0;
                // Registers shift one place per round: only a gets a new value, and the old b is
                // rotated left by 30 into c.
                e = d;  d = c;  c = Integer.rotateLeft(b, 30);  b = a;  a = o;
            } else if (i < 40) {
                final int o = Integer.rotateLeft(a, 5) + parity(b, c, d) + e + schedule[i] + roundK1;
                e = d;  d = c;  c = Integer.rotateLeft(b, 30);  b = a;  a = o;
            } else if (i < 60) {
                final int o = Integer.rotateLeft(a, 5) + majority(b, c, d) + e + schedule[i] + roundK2;
                e = d;  d = c;  c = Integer.rotateLeft(b, 30);  b = a;  a = o;
            } else {
                final int o = Integer.rotateLeft(a, 5) + xorThree(b, c, d) + e + schedule[i] + roundK3;
                e = d;  d = c;  c = Integer.rotateLeft(b, 30);  b = a;  a = o;
            }
            ++i;
        }

        // Adding the working registers back into the chaining words lets the next block continue
        // from this block's result.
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
        return labels[1] + h0 + labels[0] + h1 + labels[2] + h2 + labels[4] + h3 + labels[3] + h4 + '}';
    }

    /**
     * Both the constructor and reset use this, so a reused instance starts from the same values as
     * a new one.
     */
    private void initState() {
        h0 = initH0;
        h1 = initH1;
        h2 = initH2;
        h3 = initH3;
        h4 = initH4;
    }

    /**
     * For each bit, takes y where x is 1 and z where x is 0.
     */
    private int choose(final int x, final int y, final int z) {
        return (x & y) ^ (~x & z);
    }

    private int parity(final int x, final int y, final int z) {
        return x ^ y ^ z;
    }

    /**
     * Each result bit is 1 when at least two of the three inputs have that bit set.
     */
    private int majority(final int x, final int y, final int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private int xorThree(final int x, final int y, final int z) {
        return x ^ y ^ z;
    }

    private static String decode(final String s) {
        final char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 127;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
