package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$BinaryMode
extends Ftps$TransferMode {
    final Ftps ftps;

    private Ftps$BinaryMode(Ftps ftps) {
        super(ftps, 2, null);
        this.ftps = ftps;
    }

    @Override
    public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException {
        byte[] buffer = new byte[Ftps.blockSize(this.ftps)];
        long transferred = 0L;
        try {
            String localPath = "";
            if (Ftps.localFile(this.ftps) != null) {
                localPath = Ftps.localFile(this.ftps).getAbsolutePath();
            }
            if (totalSize == 0L) {
                this.ftps.fireEvent(new FtpProgressEvent(this.ftps, fileName, Ftps.currentDir(this.ftps), localPath, direction, transferred + offset, 0L, totalSize));
            }
            int read = inputStream.read(buffer);
            while (read != -1) {
                if (this.ftps.interrupted()) {
                    return transferred;
                }
                outputStream.write(buffer, 0, read);
                outputStream.flush();
                transferred += (long) read;
                this.ftps.fireEvent(new FtpProgressEvent(this.ftps, fileName, Ftps.currentDir(this.ftps), localPath, direction, transferred + offset, read, totalSize));
                read = inputStream.read(buffer);
            }
            return transferred;
        }
        catch (IOException iOException) {
            if (iOException instanceof SSLHandshakeException) {
                return 0L;
            }
            throw new FtpException(iOException.getMessage(), iOException);
        }
    }

    Ftps$BinaryMode(Ftps ftps, Ftps$1 ftps$1) {
        this(ftps);
    }
}
