/*
 * Implements StreamFilter with every wrap and unwrap method returning its argument unchanged, for
 * places that need a filter but no transformation.
 */
package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Identity stream filter. Streams are returned unchanged.
 */
final class IdentityStreamFilter implements StreamFilter {
    
    @Override
    public InputStream wrapInput(InputStream in) {
        return in;
    }

    @Override
    public InputStream unwrapInput(InputStream in) {
        return in;
    }

    @Override
    public OutputStream wrapOutput(OutputStream out) {
        return out;
    }

    @Override
    public OutputStream unwrapOutput(OutputStream out) {
        return out;
    }
}
