/*
 * Computes a four-byte CRC-32 checksum by wrapping java.util.zip.CRC32 behind the Digest
 * interface, with the supplied ByteConverter deciding how the 32-bit value is laid out as bytes.
 * Updates feed the running checksum, and digest reads it, resets, and returns a fresh array, so
 * one instance can be reused for successive messages.
 */
package com.elrorio.digest;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.LittleEndianCodecImpl;

import java.util.zip.CRC32;

/**
 * CRC32 digest
 */
public class Crc32Hash implements Digest {

    private static final int DIGEST_LENGTH = 4;

    private final CRC32 crc = new CRC32();
    private final ByteConverter intWriter;

    public static Crc32Hash createDefault() {
        return new Crc32Hash(new BigEndianCodec());
    }

    public static Crc32Hash createAlternate() {
        return new Crc32Hash(new LittleEndianCodecImpl());
    }

    /**
     * The converter is fixed for the object's lifetime; the two factories differ only in the
     * converter they pass here.
     */
    public Crc32Hash(ByteConverter intWriter) {
        ArgChecks.checkNotNull(intWriter);

        this.intWriter = intWriter;
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public Digest reset() {
        crc.reset();
        return this;
    }

    @Override
    public Digest update(byte input) {
        crc.update(input);
        return this;
    }

    @Override
    public Digest update(byte[] input) {
        return update(input, 0, input.length);
    }

    @Override
    public Digest update(byte[] input, int offset, int length) {
        crc.update(input, offset, length);
        return this;
    }

    @Override
    public byte[] digest() {
        // getValue keeps the checksum in the low 32 bits of a long, and the cast keeps exactly
        // those bits, so a value above Integer.MAX_VALUE becomes a negative int without losing
        // information.
        int crcValue = (int) crc.getValue();
        // The reset happens before the bytes are written, so the next update starts a new
        // checksum; for empty input the value is 0 and the result is four zero bytes.
        reset();
        return intWriter.writeInt(crcValue, new byte[DIGEST_LENGTH], 0);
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
}
