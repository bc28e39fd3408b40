package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface for transparently adding stream processing to input/output streams, with two transformations
 * for each stream direction
 */
public interface BidirectionalStreamFilter {

    BidirectionalStreamFilter DEFAULT = new PassthroughBidirectionalFilter();

    InputStream wrapInput(InputStream source) throws IOException;
    InputStream unwrapInput(InputStream source) throws IOException;

    OutputStream wrapOutput(OutputStream sink) throws IOException;
    OutputStream unwrapOutput(OutputStream sink) throws IOException;
}
