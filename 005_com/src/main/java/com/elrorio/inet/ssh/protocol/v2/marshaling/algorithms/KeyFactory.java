/*
 * Derives the IVs, encryption keys and integrity keys for each direction of an SSH session from
 * the shared secret, exchange hash and session id it is given. Each public accessor passes a
 * letter byte from 'A' to 'F' to deriveKey. deriveKey hashes the secret, exchange hash, letter and
 * session id through the shared Digest, then cuts or extends the result to the requested length.
 * The Digest is reset at the start of every hash, so the accessors can be called in any order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.digest.Digest;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.io.IOException;
import java.util.Arrays;

public class KeyFactory {

    /**
     * Each letter goes into the hash as a single byte between the exchange hash and the session
     * id, so the six outputs differ only by this byte.
     */
    private static final byte IV_CLIENT_TO_SERVER = 'A';
    private static final byte IV_SERVER_TO_CLIENT = 'B';
    private static final byte ENCRYPTION_KEY_CLIENT_TO_SERVER = 'C';
    private static final byte ENCRYPTION_KEY_SERVER_TO_CLIENT = 'D';
    private static final byte INTEGRITY_KEY_CLIENT_TO_SERVER = 'E';
    private static final byte INTEGRITY_KEY_SERVER_TO_CLIENT = 'F';

    private final Digest digestFactory;
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final byte[] sessionId;

    private static final String[] STRINGS;

    static {
        // Five slots are filled: decode writes from index 0, and the second call continues at the
        // count the first one returns.
        String[] text = new String[5];
        int count = decode("", 40, 20, text, 0);
        decode("", 15, 49, text, count);
        STRINGS = text;
    }

    // Decodes a table of length-prefixed, XOR-masked chunks into out, starting at index count.
    private static int decode(String encoded, int firstLength, int key, String[] out, int count) {
        // Uses the same chunk scheme as the decoder in JceMacs with its own mask table: chunk
        // chars are XORed with key ^ masks[i % 7], and the char after each chunk gives the next
        // length.
        int[] masks = {63, 10, 97, 72, 6, 90, 34};
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = encoded.substring(position, Math.min(position + length, encoded.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
            }
            out[count++] = new String(chars).intern();
            position += length;
            if (position >= encoded.length()) {
                return count;
            }
            length = encoded.charAt(position++);
        }
    }

    /**
     * The arrays are stored without copying, so changes the caller makes later show up in derived
     * keys.
     */
    public KeyFactory(Digest digestFactory, byte[] sharedSecret, byte[] exchangeHash, byte[] sessionId) {
        ArgChecks.checkNotNull(digestFactory);
        this.digestFactory = digestFactory;

        ArgChecks.checkNotNull(sharedSecret);
        this.sharedSecret = sharedSecret;

        ArgChecks.checkNotNull(exchangeHash);
        this.exchangeHash = exchangeHash;

        ArgChecks.checkNotNull(sessionId);
        this.sessionId = sessionId;
    }

    /**
     * digestSize is the number of bytes wanted, not the hash's own output length.
     */
    public byte[] ivClientToServer(int digestSize) throws Exception {
        return deriveKey(IV_CLIENT_TO_SERVER, digestSize);
    }

    public byte[] ivServerToClient(int digestSize) throws Exception {
        return deriveKey(IV_SERVER_TO_CLIENT, digestSize);
    }

    public byte[] encryptionKeyClientToServer(int digestSize) throws Exception {
        return deriveKey(ENCRYPTION_KEY_CLIENT_TO_SERVER, digestSize);
    }

    public byte[] encryptionKeyServerToClient(int digestSize) throws Exception {
        return deriveKey(ENCRYPTION_KEY_SERVER_TO_CLIENT, digestSize);
    }

    public byte[] integrityKeyClientToServer(int digestSize) throws Exception {
        return deriveKey(INTEGRITY_KEY_CLIENT_TO_SERVER, digestSize);
    }

    public byte[] integrityKeyServerToClient(int digestSize) throws Exception {
        return deriveKey(INTEGRITY_KEY_SERVER_TO_CLIENT, digestSize);
    }


    /**
     * Returns the hash unchanged when it already has digestSize bytes, truncates it when it is
     * longer and expands it when it is shorter. A digestSize of 0 takes the truncate path, and a
     * negative one fails when the array is allocated.
     */
    private byte[] deriveKey(byte index, int digestSize) throws Exception {
        byte[] key = digestFactory.reset()
                                  .update(sharedSecret)
                                  .update(exchangeHash)
                                  .update(index)
                                  .update(sessionId)
                                  .digest();

        if (key.length == digestSize)
            return key;

        if (key.length > digestSize)
            return truncate(key, digestSize);

        return expand(key, digestSize);
    }

    @Override
    public String toString() {
        // Joins the STRINGS pieces with the digest and the full contents of the three arrays.
        return STRINGS[1] + digestFactory +
               STRINGS[4] + Arrays.toString(sharedSecret) +
               STRINGS[3] + Arrays.toString(exchangeHash) +
               STRINGS[2] + Arrays.toString(sessionId) +
               '}';
    }

    private byte[] truncate(byte[] key, int digestSize) {
        return ArrayUtils.copy(key, new byte[digestSize]);
    }

    /**
     * Starts from the first hash and keeps hashing the secret, the exchange hash and every byte
     * written so far, appending each result until at least digestSize bytes exist, then keeps
     * digestSize of them. With a 20-byte hash and digestSize 32, one extra round gives 40 bytes
     * and 32 are returned.
     */
    private byte[] expand(byte[] key, int digestSize) throws Exception {
        GrowableByteArrayOutputStream oS = new GrowableByteArrayOutputStream();
        try {
            oS.write(key);

            while (oS.size() < digestSize) {
                key = digestFactory
                    .reset()
                    .update(sharedSecret)
                    .update(exchangeHash)
                    .update(oS.getBuffer(), 0, oS.size())
                    .digest();
                oS.write(key);
            }

            return ArrayUtils.copy(oS.getBuffer(), new byte[digestSize]);

        } catch (IOException e) {
            // An IOException from the in-memory stream is rethrown unchecked with the STRINGS[0]
            // message.
            throw new RuntimeException(STRINGS[0], e);
        }
    }
}
