/*
 * Computes SHA-1 hashes: update hands bytes to a Sha1Buffer, which gathers 64-byte blocks and
 * passes them to the Sha1State it shares with this class. digest() makes the buffer finish the
 * message, copies the five state words into a 20-byte result, then resets both objects so the same
 * instance can hash the next message. The digest(byte[]...) overloads are update followed by
 * digest, and update and reset return this for chaining.
 */
package com.elrorio.digest;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteConverter;

public class Sha1Digest implements Digest {
    /**
     * Five 32-bit state words of 4 bytes each, matching the offsets 0 to 16 that digest() writes.
     */
    private static final int digestLength = 20;
    private static final ByteConverter codec = new BigEndianCodec();

    private final Sha1State state;
    private final Sha1Buffer buffer;

    public static Sha1Digest create() {
        return new Sha1Digest(new Sha1State());
    }

    public Sha1Digest(Sha1State sha1State) {
        ArgChecks.notNull(sha1State);
        this.state = sha1State;
        // The buffer must wrap this same state object, or the blocks it completes would never
        // reach the words digest() reads.
        this.buffer = new Sha1Buffer(state);
    }

    public Sha1Digest() {
        this(new Sha1State());
    }

    @Override
    public int getDigestLength() {
        return digestLength;
    }

    @Override
    public Digest reset() {
        // Clears the buffer's pending bytes and byte count, then returns the state to its initial
        // words.
        buffer.reset();
        state.reset();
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
    public Digest update(byte[] input, int inputPos, int inputLen) {
        buffer.update(input, inputPos, inputLen);
        return this;
    }

    @Override
    public byte[] digest() {
        // finish() pushes the remaining bytes and the message length into the state; only after
        // that do the state words hold the final hash.
        buffer.finish();
        byte[] hash = new byte[digestLength];
        // Words A to E land at offsets 0, 4, 8, 12 and 16, exactly filling the 20-byte array.
        codec.writeInt(state.getHashA(), hash, 0);
        codec.writeInt(state.getHashB(), hash, 4);
        codec.writeInt(state.getHashC(), hash, 8);
        codec.writeInt(state.getHashD(), hash, 12);
        codec.writeInt(state.getHashE(), hash, 16);
        // Resetting after the words are copied readies the object for a new message; resetting
        // first would return the initial values instead of the hash.
        reset();
        return hash;
    }

    @Override
    public byte[] digest(byte[] input) {
        return digest(input, 0, input.length);
    }

    @Override
    public byte[] digest(byte[] input, int inputPos, int inputLen) {
        // Bytes from earlier update calls are still buffered, so the result covers them plus this
        // range.
        update(input, inputPos, inputLen);
        return digest();
    }

    @Override
    public String toString() {
        return labels[0] +
                state +
                labels[1] +
                buffer +
                '}';
    }

    private static final String[] labels = decodeLabels();

    // Decodes the label strings used by toString()
    private static String[] decodeLabels() {
        String[] strings = new String[2];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char delim = '\u0010';
        int position = -1;
        while (true) {
            position++;
            String currentString = encoded.substring(position, Math.min(position + delim, encoded.length()));
            int code = 0;
            switch (code) {
                default:
                    char[] chars = currentString.toCharArray();
                    int key = 50;
                    int charLen = chars.length;
                    for (int i = 0; charLen > i; i++) {
                        int mask;
                        switch(i%7){

                            case 1:
                                mask = 5;
                                break;

                            case 5:
                                mask = 103;
                                break;

                            case 4:
                                mask = 9;
                                break;

                            case 3:
                                mask = 46;
                                break;

                            case 2:
                                mask = 122;
                                break;

                            case 0:
                                mask = 24;
                                break;

                            default:
                                mask = 12;
                                break;
                        }
                        chars[i] = (char)(chars[i] ^ (key ^ mask));
                    }
                    String temp = new String(chars).intern();
                    strings[index++] = temp;
                    if ((position += delim) < length) {
                        delim = encoded.charAt(position);
                    } else {
                        return strings;
                    }
            }
        }
    }

}
