package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/** Derives the cipher key and initialization vector that protect a key file. */
public interface IKeyFactory {

    /**
     * Returns a key for the named cipher algorithm at the given size.
     */
    Key createKey(String algorithm, int keySize);

    /**
     * Returns an initialization vector of the given size.
     */
    byte[] createIv(int size);
}
