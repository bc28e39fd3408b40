package com.elrorio.checksum;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;

public class Sha1Buffer {

    private static final ByteCodec bigEndianWriter = new BigEndianCodec();
    private static final byte[] padding = new byte[]{
            (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int paddingLimit = Sha1State.blockSize - Sha1State.lengthFieldSize;

    // toString labels are stored XOR-masked and unmasked at class load
    private static final String[] labels = {decode(""), decode(""), decode(""), decode(""), decode("")};

    private final Sha1State state;
    private final byte[] block;
    private final int[] schedule;

    private long byteCount;
    private int blockOffset;

    /**
     * Constructs a new buffer using supplied {@link Sha1State} instance.
     *
     * @param state digest state
     */
    public Sha1Buffer(final Sha1State state) {
        ArgChecks.checkNotNull(state);
        this.state = state;
        block = new byte[Sha1State.blockSize];
        schedule = new int[Sha1State.scheduleSize];
        resetCounters();
    }

    /**
     * Resets this buffer for next digest.
     *
     */
    public void reset() {
        resetCounters();
    }

    /**
     * Feeds 1 byte into this buffer.
     * Processing blocks when they are ready.
     *
     * @param b input byte
     */
    public void update(final byte b) {
        block[blockOffset++] = b;
        byteCount += 1;
        if (blockOffset >= block.length) {
            processBlock();
        }
    }

    /**
     * Feeds bytes into this buffer.
     * Processing blocks when they are ready.
     *
     * @param bs     input buffer
     * @param offset offset of first byte in input buffer
     * @param length number of bytes in input buffer
     */
    public void update(final byte[] bs, int offset, int length) {
        while (length != 0) {
            int byteCount = block.length - blockOffset;
            if (byteCount > length) {
                byteCount = length;
            }
            System.arraycopy(bs, offset, block, blockOffset, byteCount);
            blockOffset += byteCount;
            this.byteCount += byteCount;
            offset += byteCount;
            length -= byteCount;
            if (blockOffset >= block.length) {
                processBlock();
            }
        }
    }

    /**
     * Adds padding to current block.
     * At least 9 bytes are additionally added
     * to indicate no more data.
     */
    public void finish() {
        final int paddingSize = paddingLimit - blockOffset;
        if (paddingSize > 0) {
            System.arraycopy(padding, 0, block, blockOffset, paddingSize);
            final long totalBits = byteCount << 3;
            bigEndianWriter.writeLong(totalBits, block, paddingLimit);
            processBlock();
        } else {
            final int fullPaddingSize = (block.length - blockOffset);
            System.arraycopy(padding, 0, block, blockOffset, fullPaddingSize);
            processBlock();
            System.arraycopy(
                    padding, fullPaddingSize, block, 0,
                    padding.length - fullPaddingSize);
            final long totalBits = byteCount << 3;
            bigEndianWriter.writeLong(totalBits, block, paddingLimit);
            processBlock();
        }
    }

    @Override
    public String toString() {
        return labels[2] + state + labels[3] + Arrays.toString(block) + labels[1] + Arrays.toString(schedule)
                + labels[4] + byteCount + labels[0] + blockOffset + '}';
    }

    private void resetCounters() {
        byteCount = 0;
        blockOffset = 0;
    }

    private void processBlock() {
        int i = 0;
        int offset = 0;
        do {
            schedule[i++] = bigEndianWriter.readInt(block, offset);
            offset += 4;
        } while (i < Sha1State.blockWords);
        state.processBlock(schedule);
        blockOffset = 0;
    }

    private static String decode(final String s) {
        final char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 88;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
