package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Default stream wrapper that wraps both input and output with inflating streams.
 */
public class DefaultStreamWrapper implements StreamWrapper {

    @Override
    public InputStream wrapInput(InputStream in) {
        return new InflatingInputStream(in);
    }

    @Override
    public OutputStream wrapOutput(OutputStream out) {
        return new InflatingOutputStream(out);
    }
}
