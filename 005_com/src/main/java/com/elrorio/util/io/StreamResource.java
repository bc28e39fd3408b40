package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface that allows representation of I/O resources that are amenable to stream creation but not necessarily
 * streamable
 *
 */
public interface StreamResource extends StreamSource {

    boolean writeAllowed();
    boolean readAllowed();

    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;
}
