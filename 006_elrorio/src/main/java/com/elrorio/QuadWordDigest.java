/*
 * Implements Digest over a WordState shared with a DigestBuffer. Every update goes through the
 * buffer, which works on that state. digest() finishes the buffer, reads the four words into a new
 * 16-byte array and then resets buffer and state, so each instance can compute successive digests.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.LittleEndianBits;

/**
 * Digest whose 16-byte result is the four words of its word state,
 * each written little-endian.
 */
public final class QuadWordDigest implements Digest
{
    private static final int digestLength = 16;

    /**
     * The same object is given to the buffer, so the buffer's work shows up in the words read by
     * digest.
     */
    private WordState state;
    private DigestBuffer buffer;

    public QuadWordDigest(WordState state)
    {
        Assert.notNull(state);
        this.state = state;
        buffer = new DigestBuffer(this.state);
    }

    public QuadWordDigest()
    {
        this(new DefaultWordState());
    }

    public int getDigestLength()
    {
        return digestLength;
    }

    public void reset()
    {
        // The buffer is cleared before the state so that no buffered bytes survive into the fresh
        // state.
        buffer.reset();
        state.reset();
    }

    public void update(byte b)
    {
        buffer.update(b);
    }

    public void update(byte[] data)
    {
        update(data, 0, data.length);
    }

    public void update(byte[] data, int offset, int length)
    {
        buffer.update(data, offset, length);
    }

    public byte[] digest()
    {
        buffer.finish();

        byte[] out = new byte[getDigestLength()];
        LittleEndianBits.putInt(state.getWordA(), out, 0);
        LittleEndianBits.putInt(state.getWordB(), out, 4);
        LittleEndianBits.putInt(state.getWordC(), out, 8);
        LittleEndianBits.putInt(state.getWordD(), out, 12);

        // The reset comes after the words are copied, so the result is kept and the next update
        // starts a new message.
        reset();

        return out;
    }

    public byte[] digest(byte[] data)
    {
        return digest(data, 0, data.length);
    }

    /**
     * Earlier updates are included, since this only appends the given range before finishing.
     */
    public byte[] digest(byte[] data, int offset, int length)
    {
        update(data, offset, length);
        return digest();
    }

    public static int instanceCount = 0;
}
