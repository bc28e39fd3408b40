package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$BinaryMode extends Ftps$TransferMode
{

    public Ftps$BinaryMode(Ftps ftp)
    {
        super(ftp, 2);
        ftps = ftp;
    }

    public long transmit(InputStream input, OutputStream output, String fileName, int direction, long fileSize, long maxTransferSize)
        throws FtpException
    {
        long bytesTransferred = 0L;
        byte transferBuffer[] = new byte[Ftps.getBlockSizeOf(ftps)];
        try
        {
            int bytesToRead = input.read(transferBuffer);
            do
            {
                if(bytesToRead == -1 || ftps.interrupted())
                    break;
                output.write(transferBuffer, 0, bytesToRead);
                output.flush();
                bytesTransferred += bytesToRead;
                ftps.fireEvent(new FtpProgressEvent(ftps, fileName, Ftps.getCurrentDirOf(ftps), direction, bytesTransferred + maxTransferSize, bytesToRead, fileSize));
                bytesToRead = input.read(transferBuffer);
            } while(true);
        }
        catch(IOException e)
        {
            if(e instanceof SSLHandshakeException)
            {
                return 0;
            } else
            {
                throw new FtpException(e.getMessage(), e);
            }
        }
        return bytesTransferred;
    }
    final Ftps ftps;
}
