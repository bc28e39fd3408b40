/*
 * Puts the Digest interface over a Sha1Core and a Sha1Buffer that share one core. update calls go
 * to the buffer, which pushes full blocks into the core. finish pads, writes the five chaining
 * words into a 20-byte result and resets both parts, so the next call starts a new message. digest
 * runs update and finish in one step.
 */
package com.elrorio.sha1;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.BigEndianCodec;

public class Sha1Digest implements Digest {

    /**
     * Five 32-bit chaining words: 5 × 4 = 20 bytes.
     */
    private static final int DIGEST_LENGTH = 20;
    private static final ByteConverter encoder = new BigEndianCodec();

    private final Sha1Core core;
    private final Sha1Buffer buffer;

    public static Sha1Digest create() {
        return new Sha1Digest(new Sha1Core());
    }

    public Sha1Digest(Sha1Core core) {
        ArgChecks.checkNotNull(core);
        this.core = core;
        // The buffer gets this same core instance, so each block it processes changes the state
        // that finish reads.
        this.buffer = new Sha1Buffer(this.core);
    }

    public Sha1Digest() {
        this(new Sha1Core());
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public Digest reset() {
        // Both parts must be reset, because the buffer clears only its counters and the core only
        // its chaining words.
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
        // A null array throws on input.length before the buffer is reached.
        return update(input, 0, input.length);
    }

    @Override
    public Digest update(byte[] input, int offset, int length) {
        buffer.update(input, offset, length);
        return this;
    }

    @Override
    public byte[] finish() {
        // Padding flushes the last one or two blocks, so the core holds the final chaining words
        // only after this call.
        buffer.pad();

        // Each word fills 4 bytes, in order h0..h4 at offsets 0, 4, 8, 12 and 16.
        byte[] out = new byte[DIGEST_LENGTH];
        int h0 = core.getH0();
        encoder.writeInt(h0, out, 0);
        int h1 = core.getH1();
        encoder.writeInt(h1, out, 4);
        int h2 = core.getH2();
        encoder.writeInt(h2, out, 8);
        int h3 = core.getH3();
        encoder.writeInt(h3, out, 12);
        int h4 = core.getH4();
        encoder.writeInt(h4, out, 16);

        // The reset lets the same object hash the next message without the caller resetting it.
        reset();
        return out;
    }

    @Override
    public byte[] digest(byte[] input) {
        return digest(input, 0, input.length);
    }

    @Override
    public byte[] digest(byte[] input, int offset, int length) {
        // Bytes already passed to update are hashed together with this input.
        update(input, offset, length);
        return finish();
    }

    @Override
    public String toString() {
        return SIGNATURE[1] +
                core +
                SIGNATURE[0] +
                buffer +
                '}';
    }

    private static final String[] SIGNATURE = {
            decode(""),
            decode("")
    };

    // XOR-decodes an embedded string with a five-value rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 14; break;
                case 1: key = 5; break;
                case 2: key = 28; break;
                case 3: key = 54; break;
                default: key = 4;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
