package com.elrorio;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * A PGP public key found in a key ring by {@link PgpUtil}.
 */
public class PublicKeyHolder {

    /**
     * Null until setPublicKey is called; getEntries then throws NullPointerException.
     */
    private PGPPublicKey publicKey;

    public PGPPublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PGPPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Gets the user IDs of the key.
     *
     * @return iterator over the user IDs (strings).
     */
    public Iterator getEntries() {
        return publicKey.getUserIDs();
    }
}
