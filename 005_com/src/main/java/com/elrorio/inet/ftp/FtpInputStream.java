/*
 * Wraps the stream an Ftp object opens for one remote file, passing reads, available and skip
 * straight to it. The constructor can connect the Ftp first, so that getInputStream runs on a live
 * connection. close shuts the inner stream and then, only if asked at construction, disconnects
 * the Ftp.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class FtpInputStream extends InputStream {

    private Ftp ftp;
    private boolean disconnectOnClose;
    private InputStream inputStream;

    public FtpInputStream(Ftp ftp, boolean connect, boolean disconnectOnClose, String filePath, long resume)
            throws IOException, FtpException {

        this.ftp = ftp;
        if (connect) {
            this.ftp.connect();
        }
        inputStream = this.ftp.getInputStream(filePath, resume);
        this.disconnectOnClose = disconnectOnClose;
    }

    public int read() throws IOException {

        return inputStream.read();
    }

    public int read(byte[] b) throws IOException {

        return inputStream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {

        return inputStream.read(b, off, len);
    }

    public void close() {

        IoUtils.closeQuietly(inputStream);
        // Without the flag the connection stays open, for the caller to reuse or disconnect.
        if (disconnectOnClose) {
            ftp.disconnect();
        }
    }

    public synchronized int available() throws IOException {

        return inputStream.available();
    }

    public synchronized long skip(long n) throws IOException {

        return inputStream.skip(n);
    }

}
