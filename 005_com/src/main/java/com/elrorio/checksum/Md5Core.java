/*
 * Holds the four 32-bit chaining registers of MD5 and applies the compression function to one
 * 16-word block at a time. The registers start from fixed initial values. processBlock runs four
 * rounds of sixteen steps on local copies, then adds the results back into the registers. Callers
 * must supply whole, already-padded blocks in order and read the final registers through
 * getA..getD.
 */
package com.elrorio.checksum;

import com.elrorio.inet.sftp.protocol.messages.Message;

/**
 * The MD5 Core
 */
public class Md5Core {

    /**
     * The size (in bytes) of the message blocks.
     */
    public static final int BLOCK_LENGTH = 64;

    /**
     * The size (in bytes) of the registers.
     */
    public static final int STATE_BYTES = 16;

    /**
     * The size (in bytes) of the message length.
     */
    public static final int LENGTH_BYTES = 8;

    /**
     * Initial register values
     */
    private static final int INIT_A = 0x67452301;
    private static final int INIT_B = 0xefcdab89;
    private static final int INIT_C = 0x98badcfe;
    private static final int INIT_D = 0x10325476;

    /**
     * These are changed only by initState and by the feed-forward at the end of processBlock.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;

    private static final String[] strings;

    // Decodes the XOR-masked text constants.
    static {
        String[] encoded = {"", "", "", ""};
        int[] keys = {97, 117, 57, 69, 98};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ keys[i % 5]);
            }
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * Initializes the core state.
     */
    public Md5Core() {
        initState();
    }

    /**
     * Resets the core state.
     */
    public void reset() {
        initState();
    }

    /**
     * words must hold at least 16 entries, since indices 0..15 are read. Working on copies keeps
     * the old register values available for the addition at the end.
     */
    public void processBlock(int[] words) {

        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;

        // Round 1
        a = ffStep(a, b, c, d, words[0], 0x07, 0xd76aa478);
        // After each step the roles rotate, so the register just written becomes b in the next
        // call. Round 1 reads the words in order 0..15, and its shifts cycle 7, 12, 17, 22.
        d = ffStep(d, a, b, c, words[1], 0x0c, 0xe8c7b756);
        c = ffStep(c, d, a, b, words[2], 0x11, 0x242070db);
        b = ffStep(b, c, d, a, words[3], 0x16, 0xc1bdceee);

        a = ffStep(a, b, c, d, words[4], 0x07, 0xf57c0faf);
        d = ffStep(d, a, b, c, words[5], 0x0c, 0x4787c62a);
        c = ffStep(c, d, a, b, words[6], 0x11, 0xa8304613);
        b = ffStep(b, c, d, a, words[7], 0x16, 0xfd469501);

        a = ffStep(a, b, c, d, words[8], 0x07, 0x698098d8);
        d = ffStep(d, a, b, c, words[9], 0x0c, 0x8b44f7af);
        c = ffStep(c, d, a, b, words[10], 0x11, 0xffff5bb1);
        b = ffStep(b, c, d, a, words[11], 0x16, 0x895cd7be);

        a = ffStep(a, b, c, d, words[12], 0x07, 0x6b901122);
        d = ffStep(d, a, b, c, words[13], 0x0c, 0xfd987193);
        c = ffStep(c, d, a, b, words[14], 0x11, 0xa679438e);
        b = ffStep(b, c, d, a, words[15], 0x16, 0x49b40821);

        // Round 2
        a = ggStep(a, b, c, d, words[1], 0x05, 0xf61e2562);
        // Round 2 takes word indices stepping by 5 mod 16 from 1 (1, 6, 11, 0, 5, ...), and its
        // shifts cycle 5, 9, 14, 20.
        d = ggStep(d, a, b, c, words[6], 0x09, 0xc040b340);
        c = ggStep(c, d, a, b, words[11], 0x0e, 0x265e5a51);
        b = ggStep(b, c, d, a, words[0], 0x14, 0xe9b6c7aa);

        a = ggStep(a, b, c, d, words[5], 0x05, 0xd62f105d);
        d = ggStep(d, a, b, c, words[10], 0x09, 0x02441453);
        c = ggStep(c, d, a, b, words[15], 0x0e, 0xd8a1e681);
        b = ggStep(b, c, d, a, words[4], 0x14, 0xe7d3fbc8);

        a = ggStep(a, b, c, d, words[9], 0x05, 0x21e1cde6);
        d = ggStep(d, a, b, c, words[14], 0x09, 0xc33707d6);
        c = ggStep(c, d, a, b, words[3], 0x0e, 0xf4d50d87);
        b = ggStep(b, c, d, a, words[8], 0x14, 0x455a14ed);

        a = ggStep(a, b, c, d, words[13], 0x05, 0xa9e3e905);
        d = ggStep(d, a, b, c, words[2], 0x09, 0xfcefa3f8);
        c = ggStep(c, d, a, b, words[7], 0x0e, 0x676f02d9);
        b = ggStep(b, c, d, a, words[12], 0x14, 0x8d2a4c8a);

        // Round 3
        a = hhStep(a, b, c, d, words[5], 0x04, 0xfffa3942);
        // Round 3 takes indices stepping by 3 mod 16 from 5 (5, 8, 11, 14, 1, ...), and its shifts
        // cycle 4, 11, 16, 23.
        d = hhStep(d, a, b, c, words[8], 0x0b, 0x8771f681);
        c = hhStep(c, d, a, b, words[11], 0x10, 0x6d9d6122);
        b = hhStep(b, c, d, a, words[14], 0x17, 0xfde5380c);

        a = hhStep(a, b, c, d, words[1], 0x04, 0xa4beea44);
        d = hhStep(d, a, b, c, words[4], 0x0b, 0x4bdecfa9);
        c = hhStep(c, d, a, b, words[7], 0x10, 0xf6bb4b60);
        b = hhStep(b, c, d, a, words[10], 0x17, 0xbebfbc70);

        a = hhStep(a, b, c, d, words[13], 0x04, 0x289b7ec6);
        d = hhStep(d, a, b, c, words[0], 0x0b, 0xeaa127fa);
        c = hhStep(c, d, a, b, words[3], 0x10, 0xd4ef3085);
        b = hhStep(b, c, d, a, words[6], 0x17, 0x04881d05);

        a = hhStep(a, b, c, d, words[9], 0x04, 0xd9d4d039);
        d = hhStep(d, a, b, c, words[12], 0x0b, 0xe6db99e5);
        c = hhStep(c, d, a, b, words[15], 0x10, 0x1fa27cf8);
        b = hhStep(b, c, d, a, words[2], 0x17, 0xc4ac5665);

        // Round 4
        a = iiStep(a, b, c, d, words[0], 0x06, 0xf4292244);
        // Round 4 takes indices stepping by 7 mod 16 from 0 (0, 7, 14, 5, 12, ...), and its shifts
        // cycle 6, 10, 15, 21.
        d = iiStep(d, a, b, c, words[7], 0x0a, 0x432aff97);
        c = iiStep(c, d, a, b, words[14], 0x0f, 0xab9423a7);
        b = iiStep(b, c, d, a, words[5], 0x15, 0xfc93a039);

        a = iiStep(a, b, c, d, words[12], 0x06, 0x655b59c3);
        d = iiStep(d, a, b, c, words[3], 0x0a, 0x8f0ccc92);
        c = iiStep(c, d, a, b, words[10], 0x0f, 0xffeff47d);
        b = iiStep(b, c, d, a, words[1], 0x15, 0x85845dd1);

        a = iiStep(a, b, c, d, words[8], 0x06, 0x6fa87e4f);
        d = iiStep(d, a, b, c, words[15], 0x0a, 0xfe2ce6e0);
        c = iiStep(c, d, a, b, words[6], 0x0f, 0xa3014314);
        b = iiStep(b, c, d, a, words[13], 0x15, 0x4e0811a1);

        a = iiStep(a, b, c, d, words[4], 0x06, 0xf7537e82);
        d = iiStep(d, a, b, c, words[11], 0x0a, 0xbd3af235);
        c = iiStep(c, d, a, b, words[2], 0x0f, 0x2ad7d2bb);
        b = iiStep(b, c, d, a, words[9], 0x15, 0xeb86d391);

        // This feed-forward adds the block's result to the previous state. int overflow wraps
        // modulo 2^32, which is the addition MD5 uses.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;

        if (MessageDigestChecksum.flag != 0)
            Message.switchFlag = !Message.switchFlag;
    }

    public int getA() {
        return stateA;
    }

    public int getB() {
        return stateB;
    }

    public int getC() {
        return stateC;
    }

    public int getD() {
        return stateD;
    }

    @Override
    public String toString() {
        return strings[1] + stateA + strings[2] + stateB + strings[0] + stateC + strings[3] + stateD + '}';
    }

    /**
     * Both the constructor and reset call this, so a reset core behaves like a new one.
     */
    private void initState() {
        stateA = INIT_A;
        stateB = INIT_B;
        stateC = INIT_C;
        stateD = INIT_D;
    }

    /**
     * A bitwise select: where a bit of b is set, the bit of c is taken, otherwise the bit of d.
     */
    private int logicalF(int b, int c, int d) {
        return (b & c) | (~b & d);
    }

    /**
     * Also a select, keyed on d: where a bit of d is set, the bit of b is taken, otherwise the bit
     * of c.
     */
    private int logicalG(int b, int c, int d) {
        return (b & d) | (c & ~d);
    }

    /**
     * This gives the parity of the three inputs, bit by bit.
     */
    private int logicalH(int b, int c, int d) {
        return b ^ c ^ d;
    }

    /**
     * Example on single bits: b=0 and d=1 give b | ~d = 0, so the result is c.
     */
    private int logicalI(int b, int c, int d) {
        return c ^ (b | ~d);
    }

    /**
     * a, the round function, message word x and constant t are added with 32-bit wraparound. The
     * sum is rotated left by r bits, then b is added. The four step methods differ only in the
     * round function they call.
     */
    private int ffStep(int a, int b, int c, int d, int x, int r, int t) {
        return b + Integer.rotateLeft(a + logicalF(b, c, d) + x + t, r);
    }

    private int ggStep(int a, int b, int c, int d, int x, int r, int t) {
        return b + Integer.rotateLeft(a + logicalG(b, c, d) + x + t, r);
    }

    private int hhStep(int a, int b, int c, int d, int x, int r, int t) {
        return b + Integer.rotateLeft(a + logicalH(b, c, d) + x + t, r);
    }

    private int iiStep(int a, int b, int c, int d, int x, int r, int t) {
        return b + Integer.rotateLeft(a + logicalI(b, c, d) + x + t, r);
    }
}
