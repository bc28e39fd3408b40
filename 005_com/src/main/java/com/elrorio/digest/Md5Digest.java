/*
 * Produces 16-byte MD5 digests: a BlockBuffer collects input and works with the same Md5Core this
 * class reads from, and after the buffer is finished, the core's four state words are serialised.
 * Both the buffer and the core are reset after each digest, so an instance can be reused for the
 * next message.
 */
package com.elrorio.digest;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.LittleEndianCodecImpl;

/**
 * Implements the MD5 digest algorithm
 * @see Md5Core
 */
public class Md5Digest implements Digest {

    private static final int DIGEST_LENGTH = 16;


    /**
     * This converter is shared by all instances and is assigned at the end of the static block,
     * after the labels.
     */
    private static final ByteConverter intWriter;

    private final Md5Core core;
    private final BlockBuffer buffer;

    public static Md5Digest create() {
        return new Md5Digest(new Md5Core());
    }

    public Md5Digest(Md5Core core) {
        ArgChecks.checkNotNull(core);

        this.core = core;
        // The buffer is built around the same core that this digest later reads and resets, so the
        // two stay paired for the object's lifetime.
        buffer = new BlockBuffer(this.core);
    }

    public Md5Digest() {
        this(new Md5Core());
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public Digest reset() {
        // This clears both the pending buffered input and the core's chaining words, so the next
        // message starts from nothing.
        buffer.reset();
        core.reset();
        return this;
    }

    @Override
    public Digest update(byte input) {
        buffer.update(input);
        return this;
    }

    @Override
    public Digest update(byte[] input) {
        return update(input, 0, input.length);
    }

    @Override
    public Digest update(byte[] input, int offset, int length) {
        buffer.update(input, offset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        // The buffer is finished before any state word is read. Each word then fills four bytes at
        // offsets 0, 4, 8 and 12, covering the whole 16-byte result, and the trailing reset
        // readies the instance for the next message.
        buffer.finish();
        byte[] result = new byte[DIGEST_LENGTH];
        intWriter.writeInt(core.getStateA(), result, 0);
        intWriter.writeInt(core.getStateB(), result, 4);
        intWriter.writeInt(core.getStateC(), result, 8);
        intWriter.writeInt(core.getStateD(), result, 12);
        reset();
        return result;
    }

    @Override
    public byte[] digest(byte[] input) {
        return digest(input, 0, input.length);
    }

    @Override
    public byte[] digest(byte[] input, int offset, int length) {
        update(input, offset, length);
        return digest();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Labels 1 and 0 frame the core's and the buffer's own toString text, and a brace closes
        // the result.
        return result.append(labels[1]).append(core).append(labels[0]).append(buffer).append('}').toString();
    }

    private static final String[] labels;
    static {
        // decodes the toString labels; each further segment is preceded by its length
        String value = "";
        int length = value.length();
        // The first segment has the fixed length 9; each later length is the character right after
        // the previous segment, and the loop stops once the index passes the end.
        int i_delta = 9;
        int i = -1;
        int i_offset = 0;
        String[] array = new String[2];
        while (true) {
            i++;
            char[] chars = value.substring(i, Math.min(i + i_delta, value.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) chars[j] ^= 13 ^ (j % 7 == 0 ? 66 : j % 7 == 1 ? 66 : j % 7 == 2 ? 24 : j % 7 == 3 ? 72 : j % 7 == 4 ? 25 : j % 7 == 5 ? 36 : 35);
            array[i_offset++] = new String(chars).intern();
            i += i_delta;
            if (i < length) {
                i_delta = value.charAt(i);
            } else {
                break;
            }
        }
        labels = array;
        // This must be set here, because the static final field has no initializer of its own.
        intWriter = new LittleEndianCodecImpl();
    }
}
