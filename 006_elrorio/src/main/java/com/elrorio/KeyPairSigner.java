/*
 * Signs and verifies byte arrays with a java.security.Signature algorithm fixed at construction,
 * signing with the private key and verifying with the public one. Each call creates a fresh
 * Signature, so calls share no signing state and the instance holds only final fields. Provider
 * failures reach the caller as IllegalStateException with only the original message.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class KeyPairSigner implements DataSigner {
    /**
     * Compared with the public key's algorithm name to choose between the two signature algorithms
     * below.
     */
    private static final String keyAlgorithmName = decryptToString(stringToChars(""));
    private static final String defaultAlgorithm = decryptToString(stringToChars(""));
    private static final String legacyAlgorithm = decryptToString(stringToChars(""));
    private final String algorithm;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public KeyPairSigner(String algorithm, PublicKey publicKey, PrivateKey privateKey) {
        // The algorithm must pass Assert.isValidString; the keys are stored as given, without
        // checks.
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * A public key whose getAlgorithm() equals keyAlgorithmName, ignoring case, gets
     * legacyAlgorithm, and any other gets defaultAlgorithm; publicKey must not be null.
     */
    public KeyPairSigner(PublicKey publicKey, PrivateKey privateKey) {
        this(publicKey.getAlgorithm().equalsIgnoreCase(keyAlgorithmName) ? legacyAlgorithm : defaultAlgorithm,
                publicKey, privateKey);
    }

    public KeyPairSigner(KeyPair keyPair) {
        this(keyPair.getPublic(), keyPair.getPrivate());
    }

    /**
     * An unknown algorithm, or a key that does not suit it, shows up here rather than in the
     * constructor; the cause is not chained.
     */
    public byte[] sign(byte[] data) {
        Assert.notNull(data);
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * A malformed signature that makes Signature.verify throw also ends as IllegalStateException
     * rather than as false.
     */
    public boolean verify(byte[] data, byte[] signatureBytes) {
        Assert.notNull(data);
        Assert.notNull(signatureBytes);
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(signatureBytes);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * One-character input gets an extra XOR with the index-4 key; other input is returned
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'W');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5 and interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            char c = chars[i];
            int f = 0;

            switch (i % 5) {
                case 0:
                    f = '{';

                    break;
                case 1:
                    f = '|';

                    break;
                case 2:
                    f = '#';

                    break;
                case 3:
                    f = '4';

                    break;
                default:
                    f = 'W';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
