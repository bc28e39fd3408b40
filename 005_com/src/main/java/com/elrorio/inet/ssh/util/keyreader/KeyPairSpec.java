package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import static com.elrorio.util.ArgChecks.checkNotNull;

/**
 * A set of key specs, from which a key pair can be created.
 */
public class KeyPairSpec {
    // Fields
    private String algorithm;
    private KeySpec publicSpec = null;
    private KeySpec privateSpec = null;

    /**
     * Constructs a <code>KeyPairSpec</code>.
     *
     * @param algorithm   The algorithm the key pair is intended for ("RSA", "DSA", et cetera).
     * @param publicSpec  The public key spec.
     * @param privateSpec The private key spec.
     */
    public KeyPairSpec(final String algorithm, final KeySpec publicSpec, final KeySpec privateSpec) {
        checkNotNull(algorithm);
        checkNotNull(publicSpec);
        checkNotNull(privateSpec);

        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    /**
     * Returns the intended algorithm for this key pair.
     *
     * @return The algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the public key spec.
     *
     * @return The spec.
     */
    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    /**
     * Returns the private key spec.
     *
     * @return The spec.
     */
    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    /**
     * Creates a key pair from this <code>KeyPairSpec</code>.
     *
     * @return The new key pair.
     * @throws NoSuchAlgorithmException If the key pair algorithm does not exist.
     * @throws InvalidKeySpecException  If a key pair cannot be constructed from
     *                                  the given specs.
     */
    public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {
        final KeyFactory factory = KeyFactory.getInstance(algorithm);
        final PublicKey publicKey = factory.generatePublic(publicSpec);
        final PrivateKey privateKey = factory.generatePrivate(privateSpec);

        return new KeyPair(publicKey, privateKey);
    }
}
