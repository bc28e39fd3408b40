/*
 * Holds an algorithm name with matching public and private key specs and rebuilds a JCA KeyPair
 * from them. The constructor rejects null specs, so toKeyPair can pass both straight to one
 * KeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.ArgChecks;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {
    private String algorithm = null;
    private KeySpec publicSpec = null;
    private KeySpec privateSpec = null;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        ArgChecks.checkText(algorithm);
        ArgChecks.checkNotNull(publicSpec);
        ArgChecks.checkNotNull(privateSpec);

        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicSpec() {
        return publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return privateSpec;
    }

    /**
     * Both keys come from the same KeyFactory, so an algorithm the provider does not know throws
     * NoSuchAlgorithmException, and a spec that does not fit that algorithm throws
     * InvalidKeySpecException before any pair is returned.
     */
    public KeyPair toKeyPair()
        throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {

        KeyFactory keyFac =
            KeyFactory.getInstance(algorithm);

        PublicKey publicKey =
            keyFac.generatePublic(publicSpec);

        PrivateKey privateKey =
            keyFac.generatePrivate(privateSpec);

        return new KeyPair(publicKey, privateKey);
    }
}
