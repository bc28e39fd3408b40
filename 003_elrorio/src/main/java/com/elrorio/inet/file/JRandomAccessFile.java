/*
 * Random-access reading and writing of a JFile. The file pointer sets where the next read or write
 * begins, and getFile returns the file this was opened on.
 */
package com.elrorio.inet.file;

import java.io.IOException;

/** Reads and writes a {@link JFile} at any position. */
public interface JRandomAccessFile {

    void close() throws IOException;

    long getFilePointer() throws IOException;

    void setFilePointer(long offset) throws IOException;

    int read() throws IOException;

    int read(byte[] b) throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    void write(int b) throws IOException;

    void write(byte[] b) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    JFile getFile();
}
