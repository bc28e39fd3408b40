/*
 * Collects message bytes into 64-byte blocks for an Md5Core. It decodes each full block into
 * sixteen little-endian ints and hands them to processBlock. byteCount keeps the total length
 * since the last reset so that finishPadding can append MD5's closing padding: a 0x80 marker,
 * zeros, and the 64-bit bit count. That padding spills into one extra block when the current one
 * is too full.
 */
package com.elrorio.checksum;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;

/**
 * Processes input to the Md5Checksum
 */
public class Md5Buffer {
    /**
     * 64 - 8 = 56 is the offset where the 8-byte length field starts in the final block.
     */
    private static final int PADDING_LIMIT = Md5Core.BLOCK_LENGTH - Md5Core.LENGTH_BYTES;
    /**
     * One 0x80 marker followed by 63 zeros. At 64 bytes, any leftover room in a block, and the
     * tail that spills into the next block, can be copied from it.
     */
    private static final byte[] PADDING =
    {
        (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private static final ByteCodec encoder = new LittleEndianCodec();

    private final Md5Core state;
    private final byte[] buffer;
    private final int[] words;

    /**
     * byteCount spans all blocks since reset, while bufferLength counts only the bytes waiting in
     * the current block, from 0 to 64.
     */
    private long byteCount;
    private int bufferLength;

    private static final String[] strings;

    // Decodes the XOR-masked text constants.
    static {
        String[] encoded = {"", "", "", "", ""};
        int[] keys = {81, 83, 10, 60, 95};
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
     * <p/>
     * Creates a new {@code Md5Buffer} with the specified {@code state}.
     *
     * @param digestState the {@code Md5Core}'s state
     */
    public Md5Buffer(Md5Core digestState) {
        ArgChecks.checkNotNull(digestState);
        this.state = digestState;
        buffer = new byte[Md5Core.BLOCK_LENGTH];
        // 64 / 4 = 16 words per block.
        words = new int[Md5Core.BLOCK_LENGTH/4];
        clearCounters();
    }

    /**
     * <p/>
     * Resets the input processor.
     */
    public void reset() {
        clearCounters();
    }

    public void update(byte b) {
        buffer[bufferLength] = b;
        bufferLength += 1;
        byteCount += 1;
        if ((MessageDigestChecksum.flag == 0) ? bufferLength >= buffer.length : true) {
            processBuffer();
        }
    }

    public void update(byte[] bytes, int startOffset, int length) {
        while (length != 0) {
            // Copies only what fits in the current block. For example, with 10 bytes buffered and
            // 100 given, it copies 54, processes the block, then loops to copy the remaining 46.
            int toCopy = Math.min(buffer.length - bufferLength, length);
            System.arraycopy(bytes, startOffset, buffer, bufferLength, toCopy);
            bufferLength += toCopy;
            byteCount += toCopy;
            startOffset += toCopy;
            length -= toCopy;

            if ((MessageDigestChecksum.flag == 0) ? bufferLength >= buffer.length : true) {
                processBuffer();
            }
            if (MessageDigestChecksum.flag != 0) {
                break;
            }
        }
    }

    public void finishPadding() {
        // Example: with 10 bytes buffered, paddingLength is 46. The marker and 45 zeros fill
        // offsets 10..55, and the bit count 80 goes into 56..63 of the same block.
        int paddingLength = PADDING_LIMIT - bufferLength;
        if (MessageDigestChecksum.flag == 0) {
            if (paddingLength > 0) {
                System.arraycopy(PADDING, 0, buffer, bufferLength, paddingLength);
                // Shifting left by 3 multiplies the byte count by 8, wrapping at 64 bits, and the
                // length is written little-endian.
                long bitCount = byteCount << 3;
                encoder.writeLong(bitCount, buffer, PADDING_LIMIT);
                processBuffer();
                return;
            }
            // No room left for the length: pad out this block and continue in a new one
            paddingLength = buffer.length - bufferLength;
        }
        // Example: with 60 bytes buffered, four PADDING bytes (the marker and three zeros) close
        // this block. The next 60 PADDING bytes, all zeros, start the new block, and the length
        // then overwrites offsets 56..63.
        System.arraycopy(PADDING, 0, buffer, bufferLength, paddingLength);
        processBuffer();
        System.arraycopy(PADDING, paddingLength, buffer, 0, PADDING.length - paddingLength);
        long bitCount = byteCount << 3;
        encoder.writeLong(bitCount, buffer, PADDING_LIMIT);
        processBuffer();
    }

    @Override
    public String toString() {
        return strings[2] + state + strings[1] + Arrays.toString(buffer) + strings[0] + Arrays.toString(words) + strings[4] + byteCount + strings[3] + bufferLength + '}';
    }

    private void clearCounters() {
        byteCount = 0;
        bufferLength = 0;
    }

    private void processBuffer() {
        for (int i = 0, offset = 0; i < words.length; i++, offset += 4) {
            // Words are read little-endian, 4 bytes each, so word i comes from buffer offsets
            // 4i..4i+3.
            words[i] = encoder.readInt(buffer, offset);
            if (MessageDigestChecksum.flag != 0) {
                return;
            }
        }
        state.processBlock(words);
        // bufferLength goes back to zero only after the block has reached the core.
        bufferLength = 0;
    }
}
