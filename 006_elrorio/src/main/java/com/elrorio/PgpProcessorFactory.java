package com.elrorio;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Makes the PGP file encryptors and decryptors of the workflow's PGP actions.
 */
public interface PgpProcessorFactory {

    /**
     * @param encryptionKey recipient's key, or null to write the data unencrypted.
     * @param signingKey    key to sign with, or null for no signature.
     * @param userId        user ID of the signing key.
     */
    StreamEncryptor createEncryptor(PGPPublicKey encryptionKey, PGPPrivateKey signingKey, String userId);

    /**
     * @param secretKeys    keys to decrypt with, or null when the data is not encrypted.
     * @param passphrase    passphrase of the secret keys.
     * @param publicKeys    keys to verify the signature with, or null to skip it.
     */
    PgpDecryptor createDecryptor(PGPSecretKeyRing secretKeys, char[] passphrase, PGPPublicKeyRing publicKeys);

    /**
     * @param publicKeys    keys of the signer.
     */
    PgpVerifier createVerifier(PGPPublicKeyRing publicKeys);
}
