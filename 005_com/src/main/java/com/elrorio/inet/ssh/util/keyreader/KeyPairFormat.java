package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/** A key file format that can restore the key pair it holds. */
public interface KeyPairFormat {

    /**
     * The formats here report every failure as FormatException. The OpenSSH format ignores the
     * passphrase.
     */
    KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException;
}
