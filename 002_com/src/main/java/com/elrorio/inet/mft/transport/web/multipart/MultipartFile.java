package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/** One file of a multipart (upload) request. */
public interface MultipartFile {

    String getName();

    String getFieldName();

    long getSize();

    boolean isEmpty();

    String getContentType();

    /**
     * Returns the whole content as one array.
     */
    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    /** Deletes the file's temporary store. */
    void delete();
}
