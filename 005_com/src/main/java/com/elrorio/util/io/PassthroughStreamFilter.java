/*
 * Returns both streams unchanged and never throws, even though StreamException is declared.
 */
package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

final class PassthroughStreamFilter implements StreamFilter {

    @Override
    public InputStream wrapInput(InputStream source) throws StreamException {
        return source;
    }

    @Override
    public OutputStream wrapOutput(OutputStream sink) throws StreamException {
        return sink;
    }
}
