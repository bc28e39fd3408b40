/*
 * Loads a DSA key pair from a key document whose public and private parts each begin with a string
 * tag followed by big integers. The public part is read as p, q, g and y. The private part repeats
 * the tag and three integers that are read and discarded, then x, and the private spec takes p, q
 * and g from the public spec. Both tags must equal the expected tag ignoring case, otherwise
 * Assert fails with errorMessage. The pair is wrapped in a DsaKeyPair labelled with the format
 * name.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Provides utility methods for loading existing keys.
 */
public final class DsaKeyParser extends AbstractKeyLoader {
    private static final String algorithmName;
    private static final String keyTag;
    private static final String errorMessage = decodeString(decodeChars(""));

    static {
        keyTag = decodeString(decodeChars(""));
        algorithmName = decodeString(decodeChars(""));
    }

    protected String getFormatName() {
        return algorithmName;
    }

    /**
     * The public part must be parsed first, because the private spec takes its domain parameters
     * from it.
     */
    protected DsaKeyPair openExtractor(KeyDocument doc) throws
                                                        IOException {
        DSAPublicKeySpec pubKeySpec = parseDocument(doc.getPublicKeyData());
        DSAPrivateKeySpec privateKeySpec = parsePrivateKey(doc.getPrivateKeyData(), pubKeySpec);
        return new DsaKeyPair(algorithmName, pubKeySpec, privateKeySpec);
    }

    /**
     * The stream order is p, q, g, y, while DSAPublicKeySpec takes y first, hence the reordering
     * in the constructor call.
     */
    private DSAPublicKeySpec parseDocument(byte[] publicKey) throws IOException {
        DataReader3 reader = new DataReader3(new ByteArrayInputStream(publicKey));
        String tag = reader.readString();
        Assert.isTrue(keyTag.equalsIgnoreCase(tag), DsaKeyParser.errorMessage);
        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();
        BigInteger g = reader.readBigInteger();
        BigInteger y = reader.readBigInteger();
        return new DSAPublicKeySpec(y, p, q, g);
    }

    /**
     * The three integers after the tag are not compared with ref; only x is kept from this data.
     */
    private DSAPrivateKeySpec parsePrivateKey(byte[] privateKey,
                                              DSAPublicKeySpec ref) throws IOException {
        DataReader3 in = new DataReader3(new ByteArrayInputStream(privateKey));
        String tag = in.readString();
        Assert.isTrue(keyTag.equalsIgnoreCase(tag), DsaKeyParser.errorMessage);
        in.readBigInteger();
        in.readBigInteger();
        in.readBigInteger();
        BigInteger x = in.readBigInteger();
        return new DSAPrivateKeySpec(x, ref.getP(), ref.getQ(), ref.getG());
    }

    /**
     * XORs a single-character input with 20; inputs of other lengths are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 20;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key for its position modulo 5; the result is interned.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 12;
            case 1:
                return 30;
            case 2:
                return 63;
            case 3:
                return 11;
            default:
                return 20;
        }
    }
}
