/*
 * OutputStream that discards every byte written; both write overloads ignore their input, and
 * flush and close keep OutputStream's no-op behaviour.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

    @Override
    public void write(int b) throws IOException {

    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {}
}
