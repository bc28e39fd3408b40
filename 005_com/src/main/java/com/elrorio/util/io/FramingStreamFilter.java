package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of {@link StreamFilter} that wraps the input and output of streams in a {@link DeflateInputStream}
 * and an {@link InflatingOutputStream}, respectively
 */
public class FramingStreamFilter implements StreamFilter {

    @Override
    public InputStream wrapInput(InputStream source) {
        return new DeflateInputStream(source);
    }

    @Override
    public OutputStream wrapOutput(OutputStream sink) {
        return new InflatingOutputStream(sink);
    }
}
