/*
 * Builds an RSA key pair from the two byte arrays of an EncryptedCredential. The salt holds a
 * public record (a format name, then e, then n), and the encrypted data holds d, p, q and a
 * coefficient in that order, each read through LengthPrefixedReader. The public spec is parsed
 * first because the private spec takes its modulus from it. getAlgorithm returns formatName, while
 * the pair is labelled with algorithm.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyPairParser extends KeyPairDecoder {

    private static final String algorithm;
    private static final String formatName;

    /**
     * The message for the Assert in parseRecord when the record's format name does not match.
     */
    private static final String errorMessage = decodeString(decodeChars(""));

    static {
        // formatName serves both as the expected record name and as getAlgorithm's result.
        formatName = decodeString(decodeChars(""));
        algorithm = decodeString(decodeChars(""));
    }

    protected RsaKeyPair convert(EncryptedCredential privateKey) throws IOException {
        // The public part must be parsed first; parsePrivateKey takes the modulus from it.
        RSAPublicKeySpec decodedPublic = parseRecord(privateKey.getSalt());
        RSAPrivateKeySpec decodedPrivate = parsePrivateKey(privateKey.getEncryptedData(), decodedPublic);
        return new RsaKeyPair(algorithm, decodedPublic, decodedPrivate);
    }

    protected String getAlgorithm() {
        return formatName;
    }

    private RSAPublicKeySpec parseRecord(byte[] record) throws IOException {
        LengthPrefixedReader in = new LengthPrefixedReader(new ByteArrayInputStream(record));
        String recordFormat = in.readString();
        // The comparison ignores case; a mismatch fails the Assert with errorMessage before any
        // number is read.
        Assert.isTrue(formatName.equalsIgnoreCase(recordFormat), errorMessage);

        // Read as e then n, while RSAPublicKeySpec takes (n, e), so the argument order below is
        // swapped on purpose.
        BigInteger e = in.readBigInteger();
        BigInteger n = in.readBigInteger();

        return new RSAPublicKeySpec(n, e);
    }

    private RSAPrivateKeySpec parsePrivateKey(byte[] encoded, RSAPublicKeySpec publicKey) throws IOException {
        LengthPrefixedReader in = new LengthPrefixedReader(new ByteArrayInputStream(encoded));
        // The reader consumes d, p, q and coefficient in this fixed order; p and q feed only the
        // two values below.
        BigInteger d = in.readBigInteger();
        BigInteger p = in.readBigInteger();
        BigInteger q = in.readBigInteger();
        BigInteger coefficient = in.readBigInteger();

        // The CRT exponents are computed but not used in the resulting key spec.
        byte[] dp = d.mod(p.subtract(BigInteger.ONE)).toByteArray();
        // For example, with d = 7 and q = 5, dq is 7 mod 4 = 3, encoded as one byte.
        byte[] dq = d.mod(q.subtract(BigInteger.ONE)).toByteArray();

        // The spec holds only the public modulus and the private exponent d.
        return new RSAPrivateKeySpec(publicKey.getModulus(), d);
    }

    // Decodes the XOR-masked string constants.
    private static char[] decodeChars(String k) {
        char[] chars = k.toCharArray();
        // Only a one-character input is changed here, XORed with 36.
        if (chars.length == 1) {
            chars[0] ^= 36;
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask is chosen by position modulo 5; for example, index 2 gives mask 72.
            switch (i % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
