package com.elrorio;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

/**
 * Verifies a detached PGP signature with the master key of a key ring (see {@link PgpUtil#verifyBytes}).
 */
public class PgpVerifier {

    private final PGPPublicKeyRing publicKeys;

    public PgpVerifier(PGPPublicKeyRing publicKeys) {
        this.publicKeys = publicKeys;
    }

    /**
     * @param data      the signed data.
     * @param signature the signature.
     * @throws Exception when the signature does not verify.
     */
    public void verify(byte[] data, byte[] signature) throws Exception {
        PublicKeyHolder key = new PublicKeyHolder();
        // Only the ring's master key is passed on; the other keys of the ring are not tried.
        key.setPublicKey(publicKeys.getPublicKey());
        new PgpUtil().verifyBytes(data, signature, key);
    }
}
