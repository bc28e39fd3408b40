/*
 * Builds a key pair from a CipherContext by reading the DSA public values from its key blob and
 * the private value from its payload. Both blobs are read with LengthPrefixedReader2 and must
 * begin with a type string equal to keyType, ignoring case, or the Assert fails with
 * mismatchMessage. The private spec takes p, q and g from the public spec, so both halves always
 * share the same domain parameters. The result is an RsaKeyPair labelled with algorithm.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public final class DsaKeyLoader
    extends KeyPairParser
{
    private static final String algorithm;
    private static final String mismatchMessage = decodeString(toXorChars(""));
    private static final String keyType;

    static {
        // Two separate values: getKeyType returns algorithm, while both blob checks compare
        // against keyType.
        algorithm = decodeString(toXorChars(""));
        keyType = decodeString(toXorChars(""));
    }

    protected String getKeyType() {
        return algorithm;
    }

    protected RsaKeyPair decodeFile(CipherContext context)
        throws IOException
    {
        // The public spec has to be parsed first, because parsePrivateKey copies p, q and g from
        // it.
        DSAPublicKeySpec pubSpec = parseBlob(context.getKey());
        DSAPrivateKeySpec privSpec = parsePrivateKey(context.getPayload(), pubSpec);
        return new RsaKeyPair(algorithm, pubSpec, privSpec);
    }

    private DSAPublicKeySpec parseBlob(byte[] blob)
        throws IOException
    {
        LengthPrefixedReader2 in = new LengthPrefixedReader2(new ByteArrayInputStream(blob));
        String keyType = in.readString();
        Assert.isTrue(DsaKeyLoader.keyType.equalsIgnoreCase(keyType), mismatchMessage);

        // The blob holds p, q, g, y in that order, while DSAPublicKeySpec takes y first, hence the
        // reordering below.
        BigInteger p = in.readBigInteger();
        BigInteger q = in.readBigInteger();
        BigInteger g = in.readBigInteger();
        BigInteger y = in.readBigInteger();
        return new DSAPublicKeySpec(y, p, q, g);
    }

    private DSAPrivateKeySpec parsePrivateKey(byte[] blob, DSAPublicKeySpec dsaSpec)
        throws IOException
    {
        LengthPrefixedReader2 in = new LengthPrefixedReader2(new ByteArrayInputStream(blob));
        String keyType = in.readString();
        Assert.isTrue(DsaKeyLoader.keyType.equalsIgnoreCase(keyType), mismatchMessage);

        // the first three values are skipped; the domain parameters come from the public key
        in.readBigInteger();
        in.readBigInteger();
        in.readBigInteger();
        BigInteger x = in.readBigInteger();

        // The three skipped payload values are never compared with the public key's p, q and g;
        // the public values are used.
        return new DSAPrivateKeySpec(x, dsaSpec.getP(), dsaSpec.getQ(), dsaSpec.getG());
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-char input is XORed with 63 here.
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 63);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            // The keys cycle 122, 10, 12, 33, 63 by index modulo 5, so index 5 uses 122 again.
            switch (i % 5) {
            case 0:
                xor = 122;
                break;
            case 1:
                xor = 10;
                break;
            case 2:
                xor = 12;
                break;
            case 3:
                xor = 33;
                break;
            default:
                xor = 63;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
