/*
 * Adapts the JDK CRC32 to the Digest interface and returns the 32-bit checksum as a 4-byte array.
 * The ByteCodec given at construction sets the byte order of that array. Every update feeds the
 * one CRC32 instance. digest() reads the value, resets, then encodes it, so the next input starts
 * a fresh checksum.
 */
package com.elrorio.checksum;

import com.elrorio.digest.Digest;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.ArgChecks;

import java.util.zip.CRC32;

public class Crc32Checksum implements Digest {
    private static final int CRC_BYTES = 4;
    private final CRC32 crc = new CRC32();
    private final ByteCodec encoder;

    /**
     * The default factory writes the checksum big-endian, so a CRC of 0x12345678 becomes the bytes
     * 12 34 56 78.
     */
    public static Crc32Checksum createDefault() {
        return new Crc32Checksum(new BigEndianCodec());
    }

    /**
     * The alternate factory writes it little-endian, so the same CRC of 0x12345678 becomes 78 56
     * 34 12.
     */
    public static Crc32Checksum createAlternate() {
        return new Crc32Checksum(new LittleEndianCodec());
    }

    public Crc32Checksum(ByteCodec encoder) {
        ArgChecks.checkNotNull(encoder);
        this.encoder = encoder;
    }

    @Override
    public int getDigestLength() {
        return CRC_BYTES;
    }

    @Override
    public Digest reset() {
        crc.reset();
        return this;
    }

    @Override
    public Digest update(byte b) {
        crc.update(b);
        return this;
    }

    @Override
    public Digest update(byte[] bytes) {
        return update(bytes, 0, bytes.length);
    }

    @Override
    public Digest update(byte[] bytes, int startOffset, int length) {
        crc.update(bytes, startOffset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        // getValue holds the CRC in the low 32 bits of a long, and the cast keeps exactly those
        // bits. A value above Integer.MAX_VALUE turns negative as an int, but no bits are lost.
        int value = (int) crc.getValue();
        // The value is already held in a local, so resetting here only ensures the next update
        // begins a new checksum.
        reset();
        return encoder.writeInt(value, new byte[CRC_BYTES], 0);
    }

    @Override
    public byte[] digest(byte[] bytes) {
        return digest(bytes, 0, bytes.length);
    }

    @Override
    public byte[] digest(byte[] bytes, int startOffset, int length) {
        // The range is added to any bytes already passed to update, so earlier input is part of
        // the result.
        update(bytes, startOffset, length);
        return digest();
    }
}
