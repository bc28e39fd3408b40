/*
 * Decorates another String-named SourceFactory by wrapping each opened resource with
 * CipherSource.fromPassword and the stored password, so key and IV are derived again on every
 * open. Its close leaves the wrapped factory open.
 */
package com.elrorio.util.io;

import static com.elrorio.util.ArgChecks.notNull;

public class PasswordSourceFactory implements SourceFactory<String> {

    private final SourceFactory<String> source;
    private final String password;

    public PasswordSourceFactory(SourceFactory<String> source, String password) {
        notNull(source);
        this.source = source;
        notNull(password);
        this.password = password;
    }

    @Override
    public StreamResource open(String name) throws SourceException {
        return CipherSource.fromPassword(source.open(name), password);
    }

    @Override
    public void close() {}
}
