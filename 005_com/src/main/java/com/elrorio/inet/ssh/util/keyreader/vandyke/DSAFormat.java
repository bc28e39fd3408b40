package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/** VanDyke DSA key pairs: p in the modulus part, q, g and y in the key part, x in the bits part. */
public class DSAFormat extends VanDykeFormat {

    // The algorithm names were stored as hidden strings and stay blank.
    private static final String ALGORITHM = "";

    @Override
    protected KeyPairSpec restoreKeyPair(Record rec) throws IOException {
        BigInteger p = new BigInteger(1, rec.modulus);
        DataReader reader = new DataReader(new ByteArrayInputStream(rec.key));
        BigInteger q = new BigInteger(1, reader.readStringAsByteArray());
        BigInteger g = new BigInteger(1, reader.readStringAsByteArray());
        BigInteger y = new BigInteger(1, reader.readStringAsByteArray());
        BigInteger x = new BigInteger(1, rec.bits);
        return new KeyPairSpec(ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }

    @Override
    protected String getAlgorithm() {
        return ALGORITHM;
    }
}
