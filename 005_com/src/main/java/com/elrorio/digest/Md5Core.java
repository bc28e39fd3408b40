/*
 * Runs the MD5 compression function, keeping four 32-bit chaining words between calls.
 * processBlock copies the state, runs four rounds of sixteen steps over a caller-supplied block of
 * sixteen words, and adds the result back into the state. Each round uses one bitwise function
 * through its own step method, and the steps rotate the roles of a, b, c and d. No padding or
 * length encoding is done here; the caller must deliver whole, already assembled blocks and read
 * the state through the getters after the last one.
 */
package com.elrorio.digest;

import com.elrorio.inet.ssh.protocol.messages.Message;

/**
 * Implements the MD5 digest core method
 */
public class Md5Core {
    /**
     * A block is 64 bytes, i.e. BLOCK_WORDS = 16 ints; LENGTH_BYTES is only exposed here, for
     * callers that append the message length.
     */
    public static final int BLOCK_BYTES = 64;
    public static final int BLOCK_WORDS = BLOCK_BYTES / 4;
    public static final int LENGTH_BYTES = 8;
    /**
     * These are the starting chaining words, loaded by initState on construction and on every
     * reset.
     */
    private static final int INITIAL_A = 0x67452301;
    private static final int INITIAL_B = 0xEFCDAB89;
    private static final int INITIAL_C = 0x98BADCFE;
    private static final int INITIAL_D = 0x10325476;

    // Implementation state
    private int stateA;
    /**
     * These fields carry the chaining value from one processBlock call to the next; they are only
     * changed by initState and by the final additions in processBlock.
     */
    private int stateB;
    private int stateC;
    private int stateD;

    public Md5Core() {
        initState();
    }

    public void reset() {
        initState();
    }

    /**
     * For each bit, this takes y where x is 1 and z where x is 0; for example, x=0xF0, y=0xAA,
     * z=0x55 gives 0xA0 | 0x05 = 0xA5.
     */
    private int choose(int x, int y, int z) {
        return (x & y) ^ (~x & z);
    }

    /**
     * For each bit, this takes x where z is 1 and y where z is 0; for example, x=0xF0, y=0xAA,
     * z=0x0F gives (0x5A & 0x0F) ^ 0xAA = 0xA0.
     */
    private int majority(int x, int y, int z) {
        return (x ^ y) & z ^ y;
    }

    /**
     * This is the bitwise XOR of all three inputs, used by round 3.
     */
    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    /**
     * This is the round 4 function: y is XORed with x OR the complement of z, so every bit where z
     * is 0 makes that result bit the inverse of y.
     */
    private int mixNot(int x, int y, int z) {
        return y ^ (x | ~z);
    }

    /**
     * All four step methods share this shape: add the round function, the message word and the
     * constant to a, rotate left by shift, then add b. Integer overflow wraps modulo 2^32 as
     * needed, and rotateLeft moves the high bits around, for example 0x80000001 rotated by 7 is
     * 0x000000C0.
     */
    private int choiceStep(int a, int b, int c, int d, int x, int shift, int t) {
        a += choose(b, c, d) + x + t;
        a = Integer.rotateLeft(a, shift);
        return a + b;
    }

    private int majorityStep(int a, int b, int c, int d, int x, int shift, int t) {
        a += majority(b, c, d) + x + t;
        a = Integer.rotateLeft(a, shift);
        return a + b;
    }

    private int parityStep(int a, int b, int c, int d, int x, int shift, int t) {
        a += parity(b, c, d) + x + t;
        a = Integer.rotateLeft(a, shift);
        return a + b;
    }

    private int mixStep(int a, int b, int c, int d, int x, int shift, int t) {
        a += mixNot(b, c, d) + x + t;
        a = Integer.rotateLeft(a, shift);
        return a + b;
    }

    /**
     * x must hold at least BLOCK_WORDS ints; only indices 0 to 15 are read, so a shorter array
     * throws ArrayIndexOutOfBoundsException, and the array itself is not modified.
     */
    public void processBlock(int[] x) {
        int a = stateA, b = stateB, c = stateC, d = stateD;

        // Round 1 - choice
        a = choiceStep(a, b, c, d, x[0], 7, 0xd76aa478);
        // Each step writes the register named first and passes the others in rotated order
        // (a,b,c,d then d,a,b,c then c,d,a,b then b,c,d,a), so every register is updated four
        // times per round.
        d = choiceStep(d, a, b, c, x[1], 12, 0xe8c7b756);
        c = choiceStep(c, d, a, b, x[2], 17, 0x242070db);
        b = choiceStep(b, c, d, a, x[3], 22, 0xc1bdceee);
        a = choiceStep(a, b, c, d, x[4], 7, 0xf57c0faf);
        d = choiceStep(d, a, b, c, x[5], 12, 0x4787c62a);
        c = choiceStep(c, d, a, b, x[6], 17, 0xa8304613);
        b = choiceStep(b, c, d, a, x[7], 22, 0xfd469501);
        a = choiceStep(a, b, c, d, x[8], 7, 0x698098d8);
        d = choiceStep(d, a, b, c, x[9], 12, 0x8b44f7af);
        c = choiceStep(c, d, a, b, x[10], 17, 0xffff5bb1);
        b = choiceStep(b, c, d, a, x[11], 22, 0x895cd7be);
        a = choiceStep(a, b, c, d, x[12], 7, 0x6b901122);
        d = choiceStep(d, a, b, c, x[13], 12, 0xfd987193);
        c = choiceStep(c, d, a, b, x[14], 17, 0xa679438e);
        b = choiceStep(b, c, d, a, x[15], 22, 0x49b40821);

        // Round 2
        a = majorityStep(a, b, c, d, x[1], 5, 0xf61e2562);
        // Round 2 reads words at indices that advance by 5 modulo 16 from 1 (1, 6, 11, 0, 5, ...),
        // with rotations cycling through 5, 9, 14 and 20.
        d = majorityStep(d, a, b, c, x[6], 9, 0xc040b340);
        c = majorityStep(c, d, a, b, x[11], 14, 0x265e5a51);
        b = majorityStep(b, c, d, a, x[0], 20, 0xe9b6c7aa);
        a = majorityStep(a, b, c, d, x[5], 5, 0xd62f105d);
        d = majorityStep(d, a, b, c, x[10], 9, 0x02441453);
        c = majorityStep(c, d, a, b, x[15], 14, 0xd8a1e681);
        b = majorityStep(b, c, d, a, x[4], 20, 0xe7d3fbc8);
        a = majorityStep(a, b, c, d, x[9], 5, 0x21e1cde6);
        d = majorityStep(d, a, b, c, x[14], 9, 0xc33707d6);
        c = majorityStep(c, d, a, b, x[3], 14, 0xf4d50d87);
        b = majorityStep(b, c, d, a, x[8], 20, 0x455a14ed);
        a = majorityStep(a, b, c, d, x[13], 5, 0xa9e3e905);
        d = majorityStep(d, a, b, c, x[2], 9, 0xfcefa3f8);
        c = majorityStep(c, d, a, b, x[7], 14, 0x676f02d9);
        b = majorityStep(b, c, d, a, x[12], 20, 0x8d2a4c8a);

        // Round 3 - parity
        a = parityStep(a, b, c, d, x[5], 4, 0xfffa3942);
        // Round 3 reads words that advance by 3 modulo 16 from 5 (5, 8, 11, 14, 1, ...), with
        // rotations 4, 11, 16 and 23.
        d = parityStep(d, a, b, c, x[8], 11, 0x8771f681);
        c = parityStep(c, d, a, b, x[11], 16, 0x6d9d6122);
        b = parityStep(b, c, d, a, x[14], 23, 0xfde5380c);
        a = parityStep(a, b, c, d, x[1], 4, 0xa4beea44);
        d = parityStep(d, a, b, c, x[4], 11, 0x4bdecfa9);
        c = parityStep(c, d, a, b, x[7], 16, 0xf6bb4b60);
        b = parityStep(b, c, d, a, x[10], 23, 0xbebfbc70);
        a = parityStep(a, b, c, d, x[13], 4, 0x289b7ec6);
        d = parityStep(d, a, b, c, x[0], 11, 0xeaa127fa);
        c = parityStep(c, d, a, b, x[3], 16, 0xd4ef3085);
        b = parityStep(b, c, d, a, x[6], 23, 0x04881d05);
        a = parityStep(a, b, c, d, x[9], 4, 0xd9d4d039);
        d = parityStep(d, a, b, c, x[12], 11, 0xe6db99e5);
        c = parityStep(c, d, a, b, x[15], 16, 0x1fa27cf8);
        b = parityStep(b, c, d, a, x[2], 23, 0xc4ac5665);

        // Round 4 - mix
        a = mixStep(a, b, c, d, x[0], 6, 0xf4292244);
        // Round 4 reads words that advance by 7 modulo 16 from 0 (0, 7, 14, 5, 12, ...), with
        // rotations 6, 10, 15 and 21.
        d = mixStep(d, a, b, c, x[7], 10, 0x432aff97);
        c = mixStep(c, d, a, b, x[14], 15, 0xab9423a7);
        b = mixStep(b, c, d, a, x[5], 21, 0xfc93a039);
        a = mixStep(a, b, c, d, x[12], 6, 0x655b59c3);
        d = mixStep(d, a, b, c, x[3], 10, 0x8f0ccc92);
        c = mixStep(c, d, a, b, x[10], 15, 0xffeff47d);
        b = mixStep(b, c, d, a, x[1], 21, 0x85845dd1);
        a = mixStep(a, b, c, d, x[8], 6, 0x6fa87e4f);
        d = mixStep(d, a, b, c, x[15], 10, 0xfe2ce6e0);
        c = mixStep(c, d, a, b, x[6], 15, 0xa3014314);
        b = mixStep(b, c, d, a, x[13], 21, 0x4e0811a1);
        a = mixStep(a, b, c, d, x[4], 6, 0xf7537e82);
        d = mixStep(d, a, b, c, x[11], 10, 0xbd3af235);
        c = mixStep(c, d, a, b, x[2], 15, 0x2ad7d2bb);
        b = mixStep(b, c, d, a, x[9], 21, 0xeb86d391);

        // The block's result is added to the stored state rather than replacing it, so the state
        // depends on every block since the last reset; the sums wrap modulo 2^32.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;

        if (MessageDigestHash.isDisabled()) {
            Message.setStateTag("");
        }
    }

    /**
     * Returns the first four bytes of the state without
     * converting them to a byte array.
     *
     * @return Returns the stateA.
     */
    public int getStateA() {
        return stateA;
    }

    /**
     * Returns the second four bytes of the state without
     * converting them to a byte array.
     *
     * @return Returns the stateB.
     */
    public int getStateB() {
        return stateB;
    }

    /**
     * Returns the third four bytes of the state without
     * converting them to a byte array.
     *
     * @return Returns the stateC.
     */
    public int getStateC() {
        return stateC;
    }

    /**
     * Returns the fourth four bytes of the state without
     * converting them to a byte array.
     *
     * @return Returns the stateD.
     */
    public int getStateD() {
        return stateD;
    }

    /**
     * This is shared by the constructor and reset, so a reset core is indistinguishable from a new
     * one.
     */
    private void initState() {
        stateA = INITIAL_A;
        stateB = INITIAL_B;
        stateC = INITIAL_C;
        stateD = INITIAL_D;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // The labels are interleaved in the order 1, 3, 0, 2 between the four state words, and
        // StringBuilder.append(int) prints each word as a signed decimal.
        return result.append(labels[1]).append(stateA).append(labels[3]).append(stateB).append(labels[0]).append(stateC).append(labels[2]).append(stateD).append('}').toString();
    }

    /**
     * This array is filled once by the static block below and is read only by toString.
     */
    private static final String[] labels;
    static {
        // decodes the toString labels from two encoded blocks with different keys;
        // each further segment is preceded by its length
        String value = "";
        int length = value.length();
        int i_delta = 4;
        int i = -1;
        int i_offset = 0;
        String[] array = new String[4];
        int m_delta = 92;
        boolean secondPart = false;
        while (true) {
            i++;
            // Each pass slices the next segment, up to the end of the current string, and XORs
            // every character with m_delta combined with a key that cycles every seven positions.
            char[] nibbles = value.substring(i, Math.min(i + i_delta, value.length())).toCharArray();
            for (int j = 0; j < nibbles.length; j++) nibbles[j] ^= m_delta ^ (j % 7 == 0 ? 125 : j % 7 == 1 ? 127 : j % 7 == 2 ? 43 : j % 7 == 3 ? 93 : j % 7 == 4 ? 75 : j % 7 == 5 ? 104 : 85);
            array[i_offset++] = new String(nibbles).intern();
            i += i_delta;
            if (i < length) {
                // The character right after a segment gives the length of the next one; the first
                // segment of each part uses the fixed length 4.
                i_delta = value.charAt(i);
            } else if (!secondPart) {
                secondPart = true;
                // When the first string is used up, decoding restarts on a second string with a
                // different m_delta; the loop ends after that second string is used up.
                value = "";
                length = value.length();
                i_delta = 4;
                i = -1;
                m_delta = 49;
            } else {
                break;
            }
        }
        labels = array;
    }
}
