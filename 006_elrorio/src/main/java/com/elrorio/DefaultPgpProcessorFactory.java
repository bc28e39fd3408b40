/*
 * Creates PGP encryptors, decryptors and verifiers with fixed choices: CAST5 as the symmetric
 * cipher and SHA-1 as the signing hash. The decryptor and the verifier get the given rings and
 * passphrase unchanged.
 */
package com.elrorio;

import java.security.interfaces.DSAPrivateKey;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Encrypts with CAST5 and signs with SHA-1, as {@link PgpUtil} does.
 */
public class DefaultPgpProcessorFactory implements PgpProcessorFactory {

    public StreamEncryptor createEncryptor(PGPPublicKey encryptionKey, PGPPrivateKey signingKey, String userId) {
        // The signature algorithm tag is taken from the Java type of the private key: a DSA key
        // gives the DSA tag, any other key gives RSA general, and with no signing key the tag is
        // 0.
        int keyAlgorithm = signingKey == null ? 0
                : signingKey.getKey() instanceof DSAPrivateKey ? PublicKeyAlgorithmTags.DSA : PublicKeyAlgorithmTags.RSA_GENERAL;
        return new PgpEncryptor(encryptionKey, PGPEncryptedData.CAST5, signingKey, keyAlgorithm, PGPUtil.SHA1, userId);
    }

    public PgpDecryptor createDecryptor(PGPSecretKeyRing secretKeys, char[] passphrase, PGPPublicKeyRing publicKeys) {
        return new PgpDecryptor(secretKeys, passphrase, publicKeys);
    }

    public PgpVerifier createVerifier(PGPPublicKeyRing publicKeys) {
        return new PgpVerifier(publicKeys);
    }
}
