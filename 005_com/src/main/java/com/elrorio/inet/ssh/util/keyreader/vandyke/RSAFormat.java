package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/** VanDyke RSA key pairs: the modulus, the public exponent in the key part, the private exponent in the bits part. */
public class RSAFormat extends VanDykeFormat {

    // The algorithm names were stored as hidden strings and stay blank.
    private static final String ALGORITHM = "";

    @Override
    protected KeyPairSpec restoreKeyPair(Record rec) {
        BigInteger n = new BigInteger(1, rec.modulus);
        BigInteger e = new BigInteger(1, rec.key);
        BigInteger d = new BigInteger(1, rec.bits);
        return new KeyPairSpec(ALGORITHM, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
    }

    @Override
    protected String getAlgorithm() {
        return ALGORITHM;
    }
}
