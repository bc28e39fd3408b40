package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

final class FtpBaseImplementation$DataConnectionOutputStream extends OutputStream {

    /**
     * Constructor
     *
     * @param implementation implementation that reads the completion response
     * @param socket socket to write to
     * @throws FtpException if an exception occurs creating the stream
     */
    public FtpBaseImplementation$DataConnectionOutputStream(FtpBaseImplementation implementation, FtpConnection socket) throws FtpException {
        this.implementation = implementation;
        this.socket = socket;
        os = socket.getOutputStream();
        
    }

    /**
     * Close data socket, read completion response from the server
     *
     * @throws IOException if an IOException occurs while attempting to close
     */
    public void close() throws IOException {
        IoUtils.closeQuietly(os);
        socket.close();
        
        try {
            implementation.readResponse();
        } catch (FtpException e) {
        }
    }

    /**
     * Flush the data socket's output stream
     *
     * @throws IOException if an exception occurs while flushing
     */
    public void flush() throws IOException {
        os.flush();
    }

    /**
     * Write a character to the data socket's output stream
     *
     * @param b character to write to the data socket
     * @throws IOException if an exception occurs while writing the character
     */
    public void write(int b) throws IOException {
        os.write(b);
    }

    /**
     * Write an array of bytes to the data socket's output stream
     *
     * @param b array of bytes to write to the data socket
     * @throws IOException if an IOException occurs while writing the array of bytes
     */
    public void write(byte[] b) throws IOException {
        os.write(b);
    }

    /**
     * Writes an array of bytes to the data socket's output stream
     *
     * @param b     array of bytes to write to the data socket
     * @param off   offset to start at in buffer
     * @param len   number of bytes to write
     * @throws IOException if an IOException occurs while writing the array of bytes
     */
    public void write(byte[] b, int off, int len) throws IOException {
        os.write(b, off, len);
    }

    private final FtpBaseImplementation implementation;
    private OutputStream os = null;
    private FtpConnection socket = null;
}
