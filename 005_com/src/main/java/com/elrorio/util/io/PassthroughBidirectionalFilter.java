/*
 * All four methods return their argument unchanged, and BidirectionalStreamFilter.DEFAULT is an
 * instance of this class.
 */
package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Being final and package-private, this class is reached from outside the package only through
 * DEFAULT.
 */
final class PassthroughBidirectionalFilter implements BidirectionalStreamFilter {

    @Override
    public InputStream wrapInput(InputStream source) {
        return source;
    }

    @Override
    public InputStream unwrapInput(InputStream source) {
        return source;
    }

    @Override
    public OutputStream wrapOutput(OutputStream sink) {
        return sink;
    }

    @Override
    public OutputStream unwrapOutput(OutputStream sink) {
        return sink;
    }
}
