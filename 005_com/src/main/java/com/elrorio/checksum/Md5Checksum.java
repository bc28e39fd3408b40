package com.elrorio.checksum;

import com.elrorio.digest.Digest;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.ArgChecks;

/**
 * <p/>
 * Computes a MD5 cryptographic hash. The MD5 algorithm takes as input a message of arbitrary length and produces as
 * output
 * a 128-bit fingerprint or message digest of the input.
 *
 * @see Md5Core
 * @see Md5Buffer
 */
public class Md5Checksum implements Digest {

    private static final int DIGEST_LENGTH = 16;
    private static final ByteCodec encoder = new LittleEndianCodec();

    private static final String[] strings;

    // Decodes the XOR-masked text constants.
    static {
        String[] encoded = {"", ""};
        int[] keys = {109, 5, 29, 83, 59};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ keys[i % 5]);
            }
            strings[index] = new String(chars).intern();
        }
    }

    public static Md5Checksum create() {
        return new Md5Checksum(new Md5Core());
    }

    private final Md5Core state;
    private final Md5Buffer processor;

    /**
     * Creates a new {@code Md5Checksum} with the specified {@code state}.
     *
     * @param state the {@code Md5Core}'s state
     */
    public Md5Checksum(Md5Core state) {
        ArgChecks.checkNotNull(state);
        this.state = state;
        this.processor = new Md5Buffer(this.state);
    }

    /**
     * Creates a new {@code Md5Checksum} with the default state.
     */
    public Md5Checksum() {
        this(new Md5Core());
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    /**
     * Resets the digest.
     */
    @Override
    public Digest reset() {
        processor.reset();
        state.reset();
        return this;
    }

    @Override
    public Digest update(byte b) {
        processor.update(b);
        return this;
    }

    @Override
    public Digest update(byte[] bytes) {
        return update(bytes, 0, bytes.length);
    }

    @Override
    public Digest update(byte[] bytes, int startOffset, int length) {
        processor.update(bytes, startOffset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        processor.finishPadding();
        byte[] digest = new byte[DIGEST_LENGTH];
        encoder.writeInt(state.getA(), digest, 0);
        encoder.writeInt(state.getB(), digest, 4);
        encoder.writeInt(state.getC(), digest, 8);
        encoder.writeInt(state.getD(), digest, 12);
        reset();
        return digest;
    }

    @Override
    public byte[] digest(byte[] bytes) {
        return digest(bytes, 0, bytes.length);
    }

    @Override
    public byte[] digest(byte[] bytes, int startOffset, int length) {
        update(bytes, startOffset, length);
        return digest();
    }

    @Override
    public String toString() {
        return strings[1] + state + strings[0] + processor + '}';
    }
}
