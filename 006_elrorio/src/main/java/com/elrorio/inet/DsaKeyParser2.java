/*
 * Builds a DSA key pair from a loaded payload whose bytes hold a nested byte block of big
 * integers. The algorithm name is fixed once in a static block; getAlgorithm returns it, and it
 * also labels the built pair. buildKeyPair reads the integers strictly in sequence, so their order
 * inside the block decides which key component each becomes.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyParser2 extends KeyPairLoader {

    private static final String algorithm;

    static {
        algorithm = decodeString(decodeChars(""));
    }

    protected String getAlgorithm() {
        return algorithm;
    }

    protected RsaKeyPair buildKeyPair(final EncryptedPayload payload) throws IOException {
        boolean debug = KeyPairLoader.debug;
        DataStreamReader reader = new DataStreamReader(new ByteArrayInputStream(payload.getData()));
        // The outer reader yields one byte block, and a second reader parses only that block, so
        // the key numbers come from its contents.
        DataStreamReader reader2 = new DataStreamReader(new ByteArrayInputStream(reader.readBytes()));
        // the leading value is not used
        reader2.readBigInteger();
        // Values are taken by position: after the skipped lead value, the next five become p, g,
        // q, y and x in that order.
        BigInteger p = reader2.readBigInteger();
        BigInteger g;
        g = reader2.readBigInteger();
        final BigInteger q;
        q = reader2.readBigInteger();
        final BigInteger y;
        y = reader2.readBigInteger();
        final BigInteger x;
        x = reader2.readBigInteger();
        RsaKeyPair rsaKeyPair;
        // Both specs share p, q and g; the public spec takes y and the private spec takes x.
        rsaKeyPair = new RsaKeyPair(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        // When the loader's static debug flag is set, each build flips the shared Event.flag.
        if (debug) {
            Event.flag = !Event.flag;
        }
        return rsaKeyPair;
    }

    /**
     * Only a one-character input is XORed, with 12; inputs of other lengths are returned as a
     * fresh copy.
     */
    private static final char[] decodeChars(String str) {
        final char[] chars = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] ^= 12;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5; an empty array gives an
     * empty interned string.
     */
    private static final String decodeString(char[] chars) {
        int i1 = chars.length;
        char[] chars1 = chars;
        int i2 = 0;
        while ((i1 = i1) > i2) {
            label0:
            {
                int i3 = i2 % 5;
                switch ((i3)) {
                    case (0):
                        int i4 = 118;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (1):
                        i4 = 82;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (2):
                        i4 = 49;
                        chars1[i2] ^= (char) i4;
                        break;
                    case (3):
                        i4 = 97;
                        chars1[i2] ^= (char) i4;
                        break;
                    default:
                        i4 = 12;
                        chars1[i2] ^= (char) i4;

                }
            }
            i2++;
        }
        return new String(chars1).intern();
    }
}
