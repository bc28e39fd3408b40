package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>A special purpose InputStream class used for reading files
 * from an FTPS server.</p>
 *
 * <p>Since this is a special purpose class, it requires the
 * <code>Ftps</code> object to be specified in the constructor.
 * When <code>close()</code> is called, the server response
 * is read and the connection is terminated if desired.</p>
 *
 */
public class FtpsInputStream extends InputStream {
    private Ftps ftps;
    private InputStream stream;
    private boolean disconnectOnClose;

    /**
     * <p>Constructor for objects of type FtpsInputStream. This
     * constructor is used to obtain an InputStream for reading
     * a file from the FTPS server.</p>
     *
     * @param ftpsClient Active Ftps client object
     * @param reconnect If true, causes this connection to connect to
     *        the FTPS server before the stream is opened
     * @param disconnectOnClose If true, causes this connection to
     *        disconnect from the FTPS server when <code>close()</code>
     *        is invoked
     * @param file The name of the file to be read
     * @param restartPosition Indicates where reading should start in the remote file.
     *
     * @throws java.io.IOException If the input stream cannot be obtained
     * @throws FtpException If there are any problems communicating
     *         with the FTPS server
     */
    public FtpsInputStream(
            Ftps ftpsClient,
            boolean reconnect,
            boolean disconnectOnClose,
            String file,
            long restartPosition)
            throws IOException, FtpException {
        ftps = ftpsClient;

        if (reconnect) {
            ftps.connect();
        }

        stream = ftpsClient.getInputStream(file, restartPosition);
        this.disconnectOnClose = disconnectOnClose;
    }

    /**
     * <p>Basic read method for attempting to read a single byte
     * from the input stream.</p>
     *
     * @return In the range 0-255, indicates the byte of data
     *         read from the input stream. Returns -1 if an
     *         end-of-stream has been reached
     *
     * @throws java.io.IOException If an error occurs reading from the
     *         input stream
     */
    @Override
    public int read() throws IOException {
        return stream.read();
    }

    /**
     * <p>Basic read method for attempting to read bytes from the
     * input stream. This method will attempt to fill the specified
     * byte array with a number of bytes. If the buffer cannot be
     * filled, the return value indicates how many bytes were read.</p>
     *
     * @param b An array of bytes to data read into
     * @return The number of bytes successfully read, or -1 if an
     *         end-of-stream was reached before any bytes were read
     *
     * @throws java.io.IOException If an error occurs reading from the
     *         input stream
     */
    @Override
    public int read(byte b[]) throws IOException {
        return stream.read(b);
    }

    /**
     * <p>Basic read method for attempting to read bytes from the
     * input stream. This method will attempt to read up to
     * <code>count</code> bytes into the specified byte array. If
     * <code>count</code> bytes cannot be read, the return value
     * indicates how many bytes were read.</p>
     *
     * @param b An array of bytes to data read into
     * @param offset The array offset where bytes should be written
     * @param count The maximum number of bytes to read from the stream
     * @return The number of bytes successfully read, or -1 if an
     *         end-of-stream was reached before any bytes were read
     *
     * @throws java.io.IOException If an error occurs reading from the
     *         input stream
     */
    @Override
    public int read(byte b[], int offset, int count) throws IOException {
        return stream.read(b, offset, count);
    }

    /**
     * <p>Closes this input stream, reads the server response and,
     * if requested, disconnects the underlying connection.</p>
     *
     * @throws java.io.IOException An error occurred closing the stream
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
     * <p>Returns an estimate of the number of bytes that can be read
     * or skipped over without blocking for more input.</p>
     *
     * @return The estimated number of bytes available
     *
     * @throws java.io.IOException If an error occurs reading from the
     *         input stream
     */
    @Override
    public synchronized int available() throws IOException {
        return stream.available();
    }

    /**
     * <p>Skip the specified number of bytes in the stream.</p>
     *
     * <p>The return value indicates the number of bytes actually
     * skipped.</p>
     *
     * @param bytes Maximum number of bytes to skip
     * @return The actual number of bytes skipped
     *
     * @throws java.io.IOException If an error occurs reading from the
     *         input stream
     */
    @Override
    public synchronized long skip(long bytes) throws IOException {
        return stream.skip(bytes);
    }
}
