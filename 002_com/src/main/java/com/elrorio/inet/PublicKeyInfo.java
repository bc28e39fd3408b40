/*
 * Packet of type 60 that carries a public key blob along with the name of its algorithm. writeTo
 * emits the superclass header, then the algorithm bytes, then the key, each through
 * BytesCodec2.writeString. readFrom reads the same two fields in the same order but not the
 * header, so the stream has to be positioned past the header first. The algorithm name is
 * converted with the charset named by strings[0] in both directions.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyInfo extends Packet {

    public static final int messageType = 60;

    /**
     * Stored and returned by reference, just like the array passed to the constructor.
     */
    private final byte[] publicKey;

    private final String algorithm;

    private static final String[] strings = {
        xorDecode(toXorSeed("")), xorDecode(toXorSeed("")), xorDecode(toXorSeed("")), xorDecode(toXorSeed(""))
    };

    public static PublicKeyInfo readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        byte[] encodedAlgo = BytesCodec2.readString(input);
        // Uses the same charset name as writeTo. An unsupported name throws
        // UnsupportedEncodingException, which is an IOException.
        String algorithm = new String(encodedAlgo, strings[0]);
        // Read second, to match the order writeTo uses.
        byte[] key = BytesCodec2.readString(input);
        return new PublicKeyInfo(algorithm, key);
    }

    public PublicKeyInfo(String algorithm, byte[] key) {
        super(messageType);
        Assert.notNull(algorithm);
        Assert.notNull(key);
        this.algorithm = algorithm;
        this.publicKey = key;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        BytesCodec2.writeString(algorithm.getBytes(strings[0]), output);
        BytesCodec2.writeString(publicKey, output);
    }

    public String toString() {
        boolean old = Prompt.debugEnabled;
        // Builds the three fixed prefix strings and the algorithm, then the key bytes. Each byte
        // is printed as a signed decimal followed by a space, so 0xFF shows as -1.
        StringBuffer buf = new StringBuffer();
        buf.append(strings[1]);
        buf.append(strings[2]).append(algorithm);
        buf.append(strings[3]);
        for (int i = 0; i < publicKey.length; i++) {
            buf.append(publicKey[i]).append(' ');
            if (old)
                break;
        }
        return buf.toString();
    }

    /**
     * Only a one-character seed changes, by XOR with 0xd.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0xd);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // The key cycles with period 5 over the index, and chars are replaced in place before
        // interning.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
