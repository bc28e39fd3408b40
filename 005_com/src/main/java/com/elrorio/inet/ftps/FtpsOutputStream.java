package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>A special purpose OutputStream class used for writing files
 * to an FTPS server.</p>
 *
 * <p>Since this is a special purpose class, it requires the
 * <code>Ftps</code> object to be specified in the constructor.
 * When <code>close()</code> is called, the server response
 * is read and the connection is terminated if desired.</p>
 *
 */
public class FtpsOutputStream extends OutputStream {
    private Ftps ftps;
    private OutputStream stream;
    private boolean disconnectOnClose;

    /**
     * <p>Constructor for objects of type FtpsOutputStream. This
     * constructor is used to obtain an OutputStream for writing
     * a file to the FTPS server.</p>
     *
     * @param ftpsClient Active Ftps client object
     * @param reconnect If true, causes this connection to connect
     *        to the FTPS server before the stream is opened
     * @param disconnectOnClose If true, causes this connection to
     *        disconnect from the FTPS server when <code>close()</code>
     *        is invoked
     * @param file The name of the file to be written
     * @param fpos Indicates where upload should start in destination file.
     * @param append Whether data should be appended to the destination file
     * @throws FtpException If there are any problems communicating
     *         with the FTPS server
     * @throws java.io.IOException If the output stream cannot be obtained
     */
    public FtpsOutputStream(
            Ftps ftpsClient,
            boolean reconnect,
            boolean disconnectOnClose,
            String file,
            long fpos,
            boolean append)
            throws FtpException, IOException {

        ftps = ftpsClient;
        this.disconnectOnClose = disconnectOnClose;
        if (reconnect) {
            ftps.connect();
        }
        stream = ftpsClient.getOutputStream(file, fpos, append);
    }

    /**
     * <p>Closes this output stream, reads the server response and,
     * if requested, disconnects the underlying connection.</p>
     *
     * @throws java.io.IOException If an error occurs closing the stream
     */
    @Override
    public void close() throws IOException {
        IoUtils.closeQuietly(stream);

        try {
            ftps.readResponse();
        } catch (FtpException e) {
            // Errors reading the final response are not propagated
        }

        if (disconnectOnClose) {
            ftps.disconnect();
        }
    }

    /**
     * <p>Flushes the underlying output stream.</p>
     *
     * @throws java.io.IOException An error occurred flushing the stream
     */
    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    /**
     * <p>Basic write method for attempting to write bytes to the
     * output stream.</p>
     *
     * @param b An array of bytes containing data to be written
     * to the output stream
     *
     * @throws java.io.IOException If an exception occurs writing to
     *         the stream
     * @see #write(byte[], int, int)
     */
    @Override
    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    /**
     * <p>Basic write method for attempting to write bytes to the
     * output stream.</p>
     *
     * @param b An array of bytes containing data to be written
     * to the output stream
     * @param offset The offset in the array where data should be written
     * @param length How many bytes to write
     *
     * @throws java.io.IOException If an exception occurs writing to
     *         the stream
     * @see #write(byte[])
     */
    @Override
    public void write(byte[] b, int offset, int length) throws IOException {
        stream.write(b, offset, length);
    }

    /**
     * <p>Basic write method for writing a single byte to the output
     * stream.</p>
     *
     * @param b Indicates the byte to be written to the stream
     *
     * @throws java.io.IOException If an exception occurs writing to
     *         the stream
     */
    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }
}
