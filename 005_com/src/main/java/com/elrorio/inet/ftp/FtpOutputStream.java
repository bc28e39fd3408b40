package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides access to the OutputStream an FTP connection is writing to for an upload to the remote server.
 *
 * <br><br>This class subclasses <code>java.io.OutputStream</code> to provide direct access to an <code>OutputStream</code> which sends
 * data to a server.
 */
public class FtpOutputStream extends OutputStream {

    /**
     * Indicates the connection should be closed upon close of the <code>FtpOutputStream</code>
     */
    private boolean disconnectOnClose;

    /**
     * the OutputStream inherent to the Ftp connection, used to write data to the server
     */
    private OutputStream outputStream;

    /**
     * the Ftp connection
     */
    private Ftp ftp;

    /**
     * Constructs an Ftp OutputStream, which provides access to the OutputStream being used to write the contents of an
     * uploaded file to the remote server.
     *
     * @param ftp               Ftp connection
     * @param connect           indicates whether we need to connect
     * @param disconnectOnClose true if you want this Ftp output stream to disconnect after it has closed; false otherwise
     * @param fileName          file name
     * @param offset            offset
     * @param fileAppend        file append mode
     * @throws FtpException exception while connecting
     * @throws IOException  exception while opening the stream
     */
    public FtpOutputStream(Ftp ftp, boolean connect, boolean disconnectOnClose,
                           String fileName, long offset, boolean fileAppend) throws FtpException, IOException {

        this.ftp = ftp;
        this.disconnectOnClose = disconnectOnClose;

        if (connect) {
            this.ftp.connect();
        }
        outputStream = ftp.getOutputStream(fileName, offset, fileAppend);
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(outputStream);
        if (disconnectOnClose) {
            ftp.disconnect();
        }
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
    }

    @Override
    public void write(byte[] bytes, int startPosition, int length) throws IOException {
        outputStream.write(bytes, startPosition, length);
    }

    @Override
    public void write(int byteValue) throws IOException {
        outputStream.write(byteValue);
    }
}
