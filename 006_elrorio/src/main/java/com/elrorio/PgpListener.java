package com.elrorio;

import java.util.EventListener;

/**
 * Told what a {@link PgpUtil} has encrypted, decrypted, signed, verified or created.
 */
public interface PgpListener extends EventListener {

    void decrypted(DecryptEvent event);

    void encrypted(EncryptEvent event);

    /**
     * Takes an EncryptEvent, like encrypted, for output that is signed and encrypted.
     */
    void signedEncrypted(EncryptEvent event);

    void signed(SignEvent event);

    void verified(VerifyEvent event);

    void keyPairCreated(KeyPairEvent event);
}
