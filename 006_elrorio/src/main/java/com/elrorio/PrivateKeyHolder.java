package com.elrorio;

import org.bouncycastle.openpgp.PGPPrivateKey;

/**
 * An unlocked PGP private key (see {@link SecretKeyHolder#extractPrivateKey}).
 */
public class PrivateKeyHolder {

    private final PGPPrivateKey privateKey;

    public PrivateKeyHolder(PGPPrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public PGPPrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Gets the key ID in hexadecimal.
     *
     * @return key ID.
     */
    public String getInfo() {
        // The hex has no leading zeros, e.g. 255 gives "FF"; a negative key ID gives all sixteen
        // digits.
        return Long.toHexString(privateKey.getKeyID()).toUpperCase();
    }
}
