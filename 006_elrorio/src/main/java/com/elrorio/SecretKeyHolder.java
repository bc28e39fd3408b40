package com.elrorio;

import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * A PGP secret key found in a key ring by {@link PgpUtil}; it is unlocked with its passphrase.
 */
public class SecretKeyHolder {

    /**
     * Null until setSecretKey is called; the getters and extractPrivateKey need it set.
     */
    private PGPSecretKey secretKey;

    public PGPSecretKey getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(PGPSecretKey secretKey) {
        this.secretKey = secretKey;
    }

    public PGPPublicKey getPublicKey() {
        return secretKey.getPublicKey();
    }

    public Iterator getUserIds() {
        return secretKey.getUserIDs();
    }

    /**
     * Unlocks the secret key.
     *
     * @param passphrase passphrase of the key.
     * @param provider   name of the security provider.
     * @return the private key.
     */
    public PrivateKeyHolder extractPrivateKey(char[] passphrase, String provider) throws PGPException, NoSuchProviderException {
        // The provider is a JCE provider name; a wrong passphrase fails with PGPException, an
        // unknown provider with NoSuchProviderException.
        return new PrivateKeyHolder(secretKey.extractPrivateKey(passphrase, provider));
    }
}
