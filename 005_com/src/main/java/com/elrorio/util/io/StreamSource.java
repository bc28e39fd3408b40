/*
 * Reports whether reading and writing are allowed, and opens input and output streams.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamSource {

    boolean writeAllowed();

    boolean readAllowed();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

}
