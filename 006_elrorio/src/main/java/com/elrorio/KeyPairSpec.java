package com.elrorio;

import org.bouncycastle.openpgp.PGPKeyPair;

/**
 * A PGP key pair and the symmetric algorithm that protects its secret key, written by
 * {@link PgpUtil#writeKeyPair}.
 */
public class KeyPairSpec {

    private final PGPKeyPair keyPair;
    private final EncryptionAlgorithm encryptionAlgorithm;

    /**
     * @param keyPair             the key pair.
     * @param encryptionAlgorithm symmetric algorithm (a PGPEncryptedData constant) protecting the secret key.
     */
    public KeyPairSpec(PGPKeyPair keyPair, int encryptionAlgorithm) {
        this.keyPair = keyPair;
        // The number is wrapped as given, without a check against the PGPEncryptedData constants.
        this.encryptionAlgorithm = new EncryptionAlgorithm(encryptionAlgorithm);
    }

    public PGPKeyPair getKeyPair() {
        return keyPair;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /** A symmetric algorithm by its PGP number. */
    public static class EncryptionAlgorithm {

        private final int algorithm;

        /**
         * Package-private, so only com.elrorio code creates these.
         */
        EncryptionAlgorithm(int algorithm) {
            this.algorithm = algorithm;
        }

        public int getAlgorithm() {
            return algorithm;
        }
    }
}
