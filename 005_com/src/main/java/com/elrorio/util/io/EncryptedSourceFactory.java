/*
 * Decorates another String-named SourceFactory by wrapping each opened resource with
 * CipherSource.create using one fixed key and IV. Its close does nothing and leaves the wrapped
 * factory open.
 */
package com.elrorio.util.io;

import static com.elrorio.util.ArgChecks.notNull;

public class EncryptedSourceFactory implements SourceFactory<String> {

    private final SourceFactory<String> source;
    private final byte[] key;
    private final byte[] iv;

    public EncryptedSourceFactory(SourceFactory<String> source, byte[] key, byte[] iv) {
        notNull(source);
        this.source = source;
        notNull(key);
        this.key = key;
        notNull(iv);
        this.iv = iv;
    }

    @Override
    public StreamResource open(String name) throws SourceException {
        // Key and IV lengths are only checked here, on every open, so a bad size passes the
        // constructor and fails at the first open.
        return CipherSource.create(source.open(name), key, iv);
    }

    @Override
    public void close() {}
}
