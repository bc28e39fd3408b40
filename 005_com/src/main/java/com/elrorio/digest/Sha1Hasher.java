/*
 * Computes an SHA-1 hash incrementally. Bytes are buffered into a block, and each full block is
 * unpacked into words by compressBlock and passed to the Sha1Digest. finish pads the tail and
 * appends the total length in bits. totalBytes and blockOffset are the running state shared by all
 * update paths, and reset clears both so one instance can hash messages in turn, with finish
 * called after the last update.
 */
package com.elrorio.digest;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;

/**
 * An SHA-1 hash calculator.
 */
public class Sha1Hasher {

    /**
     * Offset in the block where the message length field starts; padding only ever fills the bytes
     * before it.
     */
    private static final int LENGTH_OFFSET = Sha1Digest.BLOCK_BYTES - Sha1Digest.LENGTH_BYTES;

    /**
     * Padding source: finish copies a prefix of it into the current block and, when a second block
     * is needed, the matching suffix into the next one.
     */
    private static final byte[] PADDING = new byte[] {
            -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static final ByteCodec lengthWriter = new BigEndianCodec();

    private final Sha1Digest hasher;

    private final byte[] block;
    private final int[] schedule;

    /**
     * Message length so far in bytes; finish shifts it left by 3 to get the bit count written into
     * the length field.
     */
    private long totalBytes;

    /**
     * Next free index in block; compressBlock sets it back to zero after each block is processed.
     */
    private int blockOffset;

    public Sha1Hasher(Sha1Digest hasher) {
        ArgChecks.check(hasher);

        this.hasher = hasher;
        block = new byte[Sha1Digest.BLOCK_BYTES];
        schedule = new int[Sha1Digest.SCHEDULE_WORDS];

        resetState();
    }

    public void reset() {
        resetState();
    }

    /**
     * Adds a single byte to the hash value.
     *
     * @param aByte A byte to add.
     */
    public void updateByte(byte aByte) {
        // blockOffset is below block.length here because a full block is compressed, and the
        // offset reset, before this method returns.
        block[blockOffset] = aByte;

        blockOffset++;
        totalBytes++;
        if (ProcessFlags.state == 0) {
            if (blockOffset < block.length) {
                return;
            }
        }
        compressBlock();
    }

    /**
     * Adds several bytes to the hash value.
     *
     * @param msg      The bytes to add.
     * @param msgOff   Offset of the chunk to add.
     * @param length   Length of the chunk to add.
     * @throws NullPointerException If the msg bytes are null.
     */
    public void updateBytes(byte[] msg, int msgOff, int length) {
        int flags = ProcessFlags.state;

        while (length != 0) {
            // Free space in the current block, capped at length when the flag is zero; with 10
            // bytes free and length 25, 10 bytes are copied and compressed, then 15 start a fresh
            // block.
            int toCopy = block.length - blockOffset;

            if (flags == 0) {
                toCopy = toCopy > length ? length : toCopy;
            }

            System.arraycopy(msg, msgOff, block, blockOffset, toCopy);

            blockOffset += toCopy;
            totalBytes += toCopy;
            msgOff += toCopy;
            length -= toCopy;

            if (flags == 0) {
                if (blockOffset >= block.length) {
                    compressBlock();
                }
            } else {
                compressBlock();
            }
            if (flags != 0) {
                break;
            }
        }
    }

    /**
     * Finishes the hash calculation.
     */
    public void finish() {
        int flags = ProcessFlags.state;
        // Room left before the length field; zero or less means the length cannot share this block
        // with the data.
        int bytesRemaining = LENGTH_OFFSET - blockOffset;

        if (flags == 0) {
            if (bytesRemaining > 0) {
                System.arraycopy(PADDING, 0, block, blockOffset, bytesRemaining);

                if (flags == 0) {
                    // Length fits, so the padding and the bit count complete this final block; for
                    // example, 3 bytes in the block and 9 total bytes give 72 written at
                    // LENGTH_OFFSET.
                    long bitLength = totalBytes << 3;
                    lengthWriter.writeLong(bitLength, block, LENGTH_OFFSET);

                    compressBlock();

                    return;
                }
            }

            // Length does not fit, so padding fills this block to its end and the rest of the
            // padding plus the length form one more block.
            bytesRemaining = block.length - blockOffset;
        }

        System.arraycopy(PADDING, 0, block, blockOffset, bytesRemaining);
        compressBlock();

        // Continues the padding from where the previous copy stopped, so the two copies together
        // use the PADDING array exactly once.
        System.arraycopy(PADDING, bytesRemaining, block, 0, PADDING.length - bytesRemaining);

        long bitLength = totalBytes << 3;
        lengthWriter.writeLong(bitLength, block, LENGTH_OFFSET);

        compressBlock();
    }

    @Override
    public String toString() {
        return STRINGS[1] + hasher + STRINGS[4] + Arrays.toString(block) + STRINGS[3] + Arrays.toString(schedule) + STRINGS[0] +
               totalBytes + STRINGS[2] + blockOffset + '}';
    }

    private void resetState() {
        totalBytes = 0;
        blockOffset = 0;
    }

    /**
     * Reads the block as big-endian ints, four bytes per word, into the first BLOCK_WORDS schedule
     * slots and hands the schedule to the digest; totalBytes is left untouched.
     */
    private void compressBlock() {
        int flags = ProcessFlags.state;
        int i = 0;

        for (int j = 0; i < Sha1Digest.BLOCK_WORDS; i++) {
            schedule[i] = lengthWriter.readInt(block, j);
            j += 4;
            if (flags != 0) {
                return;
            }
            if (flags != 0) {
                break;
            }
        }
        hasher.processBlock(schedule);
        blockOffset = 0;
    }

    private static final String[] STRINGS;

    // Decodes the string table used by toString().
    static {
        // Fills the five toString labels in slot order 0 to 4, one per pass of the state machine,
        // each passed through a per-position XOR.
        String[] strings = new String[5];
        int slot = 0;
        String text = "";
        int state = -1;
        while (true) {
            char[] chars = text.toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                int value = chars[index];
                switch (index % 5) {
                default:
                    value ^= 2;
                    break;

                case 0:
                    value ^= 0x4d;
                    break;

                case 1:
                    value ^= 0x2d;
                    break;

                case 2:
                    value ^= 0x7b;
                    break;

                case 3:
                    value ^= 0x10;
                    break;
                }
                chars[index] = (char) value;
            }

            text = new String(chars).intern();
            switch (state) {
            case 0:
                strings[slot] = text;
                slot = 2;
                text = "";
                state = 1;
                continue;

            case 1:
                strings[slot] = text;
                slot = 3;
                text = "";
                state = 2;
                continue;

            case 2:
                strings[slot] = text;
                slot = 4;
                text = "";
                state = 3;
                continue;

            case 3:
                strings[slot] = text;
                break;

            default:
                strings[slot] = text;
                slot = 1;
                text = "";
                state = 0;
                continue;
            }
            break;
        }
        STRINGS = strings;
    }
}
