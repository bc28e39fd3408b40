package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

class FtpBaseImplementation$DataConnectionInputStream extends InputStream {

    /**
     * Constructor
     */
    public FtpBaseImplementation$DataConnectionInputStream(FtpBaseImplementation implementation, FtpConnection socket) throws FtpException {
        this.implementation = implementation;
        this.socket = socket;
        this.is = socket.getInputStream();
    }

    /**
     * Returns the number of bytes that can be read without blocking
     *
     * @return number of bytes available on the socket input stream
     * @throws IOException if exception occurs accessing socket status
     */
    public int available() throws IOException {
        return is.available();
    }

    /**
     * Reads a character from the socket
     *
     * @return byte read from socket
     * @throws IOException if an exception occurs reading from socket
     */
    public int read() throws IOException {
        return is.read();
    }

    /**
     * Closes the socket and reads the completion response from the server
     */
    public void close() {
        IoUtils.closeQuietly(is);
        socket.close();

        try {
            implementation.readResponse();
        } catch (FtpException e) {
        }
    }

    /**
     * Forwards an invocation of reset to the socket input stream.
     *
     * @throws IOException if an exception occurs resetting the input stream
     */
    public void reset() throws IOException {
        is.reset();
    }

    /**
     * Returns whether or not marks are supported by the socket input stream
     *
     * @return true if marks are supported; false if not
     */
    public boolean markSupported() {
        return is.markSupported();
    }

    /**
     * Forwards an invocation of mark to the socket input stream.
     *
     * @param n limit value
     */
    public void mark(int n) {
        is.mark(n);
    }

    /**
     * Forwards an invocation of skip to the socket input stream
     *
     * @param n value to skip
     * @return the actual number of bytes skipped by the socket
     * @throws IOException if an exception occurs while attempting to skip
     */
    public long skip(long n) throws IOException {
        return is.skip(n);
    }

    /**
     * Reads from the socket
     *
     * @param b array to read into
     * @return number of bytes actually read
     * @throws IOException if an exception occurs while reading the socket
     */
    public int read(byte[] b) throws IOException {
        return is.read(b);
    }

    /**
     * Reads from the socket
     *
     * @param b    array to read into
     * @param off  offset to begin reading at
     * @param size maximum number of bytes to read
     * @return number of bytes actually read
     * @throws IOException if an exception occurs while reading the socket
     */
    public int read(byte[] b, int off, int size) throws IOException {
        return is.read(b, off, size);
    }

    private final FtpBaseImplementation implementation;
    private InputStream is = null;
    private FtpConnection socket = null;
}
