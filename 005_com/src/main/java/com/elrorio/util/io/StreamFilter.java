/*
 * Transforms streams by wrapping them; IDENTITY returns each stream unchanged.
 */
package com.elrorio.util.io;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamFilter {

    StreamFilter IDENTITY = new PassThroughFilter();

    InputStream wrapInput(InputStream stream) throws StreamIOException;

    OutputStream wrapOutput(OutputStream stream) throws StreamIOException;

}
