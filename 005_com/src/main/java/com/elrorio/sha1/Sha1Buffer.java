/*
 * Collects message bytes into a 64-byte block. Each time the block fills, it reads the block's
 * sixteen 4-byte words through the encoder into the schedule array and hands that array to the
 * shared Sha1Core. byteCount and blockOffset are the only running state. pad must be called once
 * after the last update: it appends the 0x80 marker, zero fill and the bit length, then flushes
 * one or two final blocks. reset clears the counters but leaves the core untouched.
 */
package com.elrorio.sha1;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;

public class Sha1Buffer {

    /**
     * Start of the 8-byte length field inside a block: 64 - 8 = 56.
     */
    private static final int LENGTH_OFFSET = Sha1Core.BLOCK_LENGTH - Sha1Core.LENGTH_BYTES;
    /**
     * A 0x80 marker byte followed by zeros, one block long, because pad copies slices of it from
     * both ends.
     */
    private static final byte[] PADDING = new byte[]{
            (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };
    private static final ByteConverter encoder = new BigEndianCodec();

    private final Sha1Core core;
    private final byte[] block;
    /**
     * Sized for all 80 round words; only the first 16 are filled here, and Sha1Core fills in the
     * rest in place.
     */
    private final int[] schedule;

    /**
     * Total bytes accepted since the last reset; it feeds the length field written by pad.
     */
    private long byteCount;
    /**
     * Next free index in block; processBlock sets it back to 0 after each flush.
     */
    private int blockOffset;

    public Sha1Buffer(Sha1Core core) {
        ArgChecks.checkNotNull(core);
        this.core = core;
        block = new byte[Sha1Core.BLOCK_LENGTH];
        schedule = new int[Sha1Core.ROUND_WORDS];
        initialize();
    }

    public void reset() {
        initialize();
    }

    public void update(byte input) {
        block[blockOffset++] = input;
        byteCount++;

        if (blockOffset >= block.length) {
            processBlock();
        }
    }

    public void update(byte[] input, int offset, int length) {
        while (length != 0) {
            int blockSpace = block.length - blockOffset;
            // Takes whatever fits. For example, 100 bytes into an empty block go as 64 bytes, a
            // flush, then 36 bytes.
            int consume = blockSpace > length ? length : blockSpace;
            System.arraycopy(input, offset, block, blockOffset, consume);

            blockOffset += consume;
            byteCount += consume;
            offset += consume;
            length -= consume;

            if (blockOffset >= block.length) {
                processBlock();
            }
        }
    }

    public void pad() {
        // Room left before the length field. For example, 3 buffered bytes give 53, enough for
        // 0x80 plus 52 zeros.
        int padOffset = LENGTH_OFFSET - blockOffset;
        if (padOffset > 0) {
            System.arraycopy(PADDING, 0, block, blockOffset, padOffset);
        } else {
            // With 56 to 63 bytes buffered there is no room for both the marker and the length.
            // The rest of this block gets the marker and zeros and is flushed, and the next block
            // is zeroed from the matching PADDING position.
            padOffset = block.length - blockOffset;
            System.arraycopy(PADDING, 0, block, blockOffset, padOffset);
            processBlock();
            System.arraycopy(PADDING, padOffset, block, 0, PADDING.length - padOffset);
        }
        // Length in bits; for example, 3 bytes give 24.
        long bitLength = byteCount << 3;
        encoder.writeLong(bitLength, block, LENGTH_OFFSET);
        // blockOffset returns to 0, but byteCount stays until reset is called.
        processBlock();
    }

    @Override
    public String toString() {
        return SIGNATURE[3] +
                core +
                SIGNATURE[1] +
                Arrays.toString(block) +
                SIGNATURE[4] +
                Arrays.toString(schedule) +
                SIGNATURE[2] +
                byteCount +
                SIGNATURE[0] +
                blockOffset +
                '}';
    }

    private void initialize() {
        byteCount = 0;
        blockOffset = 0;
    }

    /**
     * Words 0..15 come from the 64 block bytes at 4-byte steps; the core overwrites words 16..79
     * itself.
     */
    private void processBlock() {
        for (int i = 0, offset = 0; i < Sha1Core.WORD_COUNT; i++, offset += 4) {
            schedule[i] = encoder.readInt(block, offset);
        }
        core.processBlock(schedule);
        blockOffset = 0;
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
                case 0: key = 100; break;
                case 1: key = 116; break;
                case 2: key = 76; break;
                case 3: key = 51; break;
                default: key = 29;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
