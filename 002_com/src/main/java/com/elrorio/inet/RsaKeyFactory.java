/*
 * Builds RSA key specs from the public and private blobs of an EncryptedKeyData and returns them
 * in a DsaKeyPair labelled with providerName. The public blob holds a type string, which must
 * match algorithmName ignoring case, then the public exponent and then the modulus. The private
 * blob is read as four integers, starting with the private exponent. The private spec uses the
 * modulus from the public spec, so the public blob has to be parsed first.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyFactory extends PuttyKeyLoader {

    private static final String providerName;
    private static final String algorithmName;
    private static final String STRINGS;

    /**
     * The order here is required: parsePrivateKey needs the public spec's modulus.
     */
    protected DsaKeyPair buildKey(EncryptedKeyData keyData) throws IOException {
        RSAPublicKeySpec publicKeySpec = parseKeyData(keyData.getPublicKeyBlob());
        RSAPrivateKeySpec privateKeySpec = parsePrivateKey(keyData.getPrivateKeyBlob(), publicKeySpec);
        return new DsaKeyPair(providerName, publicKeySpec, privateKeySpec);
    }

    protected String getAlgorithm() {
        return algorithmName;
    }

    private RSAPublicKeySpec parseKeyData(byte[] keyData) throws IOException {
        // Reads from an in-memory copy of the blob, so the data is consumed field by field in a
        // fixed order.
        DataReader in = new DataReader(new ByteArrayInputStream(keyData));
        String type = in.readString();
        // A mismatched type fails the Assert, with STRINGS as the message. equalsIgnoreCase
        // returns false for a null type, so null fails too.
        Assert.isTrue(algorithmName.equalsIgnoreCase(type), STRINGS);
        BigInteger publicExponent = in.readBigInteger();
        BigInteger modulus = in.readBigInteger();
        // The blob stores the exponent before the modulus, but RSAPublicKeySpec takes the modulus
        // first, so the arguments are swapped here.
        return new RSAPublicKeySpec(modulus, publicExponent);
    }

    /**
     * Reads the private exponent followed by three more integers. The returned spec pairs the
     * public modulus with the private exponent.
     */
    private RSAPrivateKeySpec parsePrivateKey(byte[] encrypted, RSAPublicKeySpec publicKeySpec) throws IOException {
        DataReader in = new DataReader(new ByteArrayInputStream(encrypted));
        BigInteger privateExponent = in.readBigInteger();
        BigInteger p = in.readBigInteger();
        BigInteger q = in.readBigInteger();
        BigInteger qInv = in.readBigInteger();
        byte[] dmp1 = privateExponent.mod(p.subtract(BigInteger.ONE)).toByteArray();
        byte[] dmq1 = privateExponent.mod(q.subtract(BigInteger.ONE)).toByteArray();
        return new RSAPrivateKeySpec(publicKeySpec.getModulus(), privateExponent);
    }

    /**
     * Only a one-char input is XORed here, using the key from the default case of decodeXor.
     */
    private static char[] toXorChars(String seed) {
        char[] chars = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 67;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeXor(char[] masked) {
        // work and idx alias buffer and i. Each char is XORed in place with a key chosen by index
        // modulo 5, and the result is interned.
        int length = masked.length;
        char[] buffer = masked;
        for (int i = 0; length > i; i++) {
            char[] work = buffer;
            int idx = i;
            char decoded = work[idx];
            switch (i % 5) {
                case 0:
                    buffer[idx] = (char) (decoded ^ 118);
                    break;
                case 1:
                    buffer[idx] = (char) (decoded ^ 107);
                    break;
                case 2:
                    buffer[idx] = (char) (decoded ^ 111);
                    break;
                case 3:
                    buffer[idx] = (char) (decoded ^ 118);
                    break;
                default:
                    buffer[idx] = (char) (decoded ^ 67);
                    break;
            }
        }

        return new String(buffer).intern();
    }

    static {
        // Decodes the assert message, the provider name and the algorithm name once, when the
        // class loads.
        STRINGS = decodeXor(toXorChars(""));
        providerName = decodeXor(toXorChars(""));
        algorithmName = decodeXor(toXorChars(""));
    }
}
