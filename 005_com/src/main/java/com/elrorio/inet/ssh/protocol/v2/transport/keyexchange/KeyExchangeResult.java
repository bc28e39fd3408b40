/*
 * Holds the outcome of a key exchange: the digest used, the shared secret, the exchange hash and
 * an optional host key. asKeyFactory combines these with a session identifier into a KeyFactory.
 * The toString labels are decoded once, at class load, by the static block.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.Digest;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.util.ArgChecks;

import java.security.PublicKey;
import java.util.Arrays;

public class KeyExchangeResult {

    /**
     * Four slots, filled in order by the two unpack calls below.
     */
    private static final String[] labels = new String[4];

    static {
        int count = unpack("", 15, 69, labels, 0);
        // Starts at the index returned by the first call, so its segments follow on in the array.
        unpack("", 24, 74, labels, count);
    }

    public final Digest hash;
    public final byte[] sharedSecret;
    public final byte[] exchangeHash;
    public final PublicKey hostKey;

    public KeyExchangeResult(Digest hash, byte[] sharedSecret, byte[] exchangeHash, PublicKey hostKey) {
        ArgChecks.requireNonNull(hash);
        this.hash = hash;
        ArgChecks.requireNonNull(sharedSecret);
        this.sharedSecret = sharedSecret;
        ArgChecks.requireNonNull(exchangeHash);
        this.exchangeHash = exchangeHash;
        // Not checked, so it may be null; toString then prints "null".
        this.hostKey = hostKey;
    }

    public KeyFactory asKeyFactory(byte[] sessionIdentifier) {
        // The session identifier is passed through unchecked.
        return new KeyFactory(hash, sharedSecret, exchangeHash, sessionIdentifier);
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of the secret and the hash as signed decimals.
        return "" +
                labels[2] + hash +
                labels[0] + Arrays.toString(sharedSecret) +
                labels[1] + Arrays.toString(exchangeHash) +
                labels[3] + hostKey +
                '}';
    }

    /**
     * Decodes the length-prefixed, XOR-masked segments of {@code packed} into {@code out},
     * starting at {@code index}; returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
        // Each char is XORed with key ^ mask[i % 7]; for example, with key 69 the char at i = 8
        // uses mask[1] = 50, so the char is XORed with 69 ^ 50 = 119.
        int[] mask = {127, 50, 32, 8, 51, 88, 107};
        int length = firstLength;
        int pos = 0;
        while (true) {
            // The last segment may be shorter than its length, and the clamp keeps substring in
            // range.
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            // After each segment, one char gives the length of the next segment; it is skipped
            // before decoding that segment.
            length = packed.charAt(pos);
            pos++;
        }
    }
}
