/*
 * Identity filter whose methods return the given stream itself with no wrapping; it is shared as
 * StreamFilter.IDENTITY.
 */
package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

final class PassThroughFilter implements StreamFilter {

    @Override
    public InputStream wrapInput(InputStream stream) throws StreamIOException {
        return stream;
    }

    @Override
    public OutputStream wrapOutput(OutputStream stream) throws StreamIOException {
        return stream;
    }

}
