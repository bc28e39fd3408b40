package com.elrorio.checksum;

import com.elrorio.digest.Digest;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.ArgChecks;

public class Sha1Digest implements Digest {

    private static final ByteCodec bigEndianWriter = new BigEndianCodec();

    private static final int digestLength = 20;
    private final Sha1State state;
    private final Sha1Buffer buffer;

    // toString labels are stored XOR-masked and unmasked at class load
    private static final String[] labels = {decode(""), decode("")};

    public static Sha1Digest create() {
        return new Sha1Digest(new Sha1State());
    }

    /**
     * Constructs a new SHA-1 digest using the supplied {@link Sha1State}.
     *
     * @param state digest state
     */
    public Sha1Digest(final Sha1State state) {
        ArgChecks.checkNotNull(state);
        this.state = state;
        buffer = new Sha1Buffer(this.state);
    }

    /**
     * Constructs a new SHA-1 digest using default state.
     */
    public Sha1Digest() {
        this(new Sha1State());
    }

    /**
     * Returns number of bytes required to contain this digest.
     *
     * @return digest length
     */
    @Override
    public int getDigestLength() {
        return digestLength;
    }

    /**
     * Resets digest to its initial state.
     *
     * @return this digest instance
     */
    @Override
    public Digest reset() {
        buffer.reset();
        state.reset();
        return this;
    }

    /**
     * Feeds 1 byte into this digest.
     *
     * @param b input byte
     * @return this digest
     */
    @Override
    public Digest update(final byte b) {
        buffer.update(b);
        return this;
    }

    /**
     * Feeds bytes into this digest.
     *
     * @param bs bytes to digest
     * @return this digest
     */
    @Override
    public Digest update(final byte[] bs) {
        return update(bs, 0, bs.length);
    }

    /**
     * {@inheritDoc}
     *
     * @return this digest instance
     */
    @Override
    public Digest update(final byte[] bs, final int offset, final int length) {
        buffer.update(bs, offset, length);
        return this;
    }

    /**
     * Returns digest of previously feeded data.
     *
     * @return digest
     */
    @Override
    public byte[] digest() {
        buffer.finish();
        final byte[] bs = new byte[digestLength];
        bigEndianWriter.writeInt(state.getH0(), bs, 0);
        bigEndianWriter.writeInt(state.getH1(), bs, 4);
        bigEndianWriter.writeInt(state.getH2(), bs, 8);
        bigEndianWriter.writeInt(state.getH3(), bs, 12);
        bigEndianWriter.writeInt(state.getH4(), bs, 16);
        reset();
        return bs;
    }

    /**
     * Feeds bytes into this digest, then returns digest
     * and resets this digest to its initial state.
     *
     * @param bs bytes to feed into this digest
     * @return digest of previously feeded data plus data in <code>bs</code>
     */
    @Override
    public byte[] digest(final byte[] bs) {
        return digest(bs, 0, bs.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] digest(final byte[] bs, final int offset, final int length) {
        update(bs, offset, length);
        return digest();
    }

    @Override
    public String toString() {
        return labels[1] + state + labels[0] + buffer + '}';
    }

    private static String decode(final String s) {
        final char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 121;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
