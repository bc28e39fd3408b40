package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

final class Ftps$DataConnectionInputStream extends InputStream
{

    public Ftps$DataConnectionInputStream(Ftps ftps, Socket socket) throws IOException
    {
        this.ftps = ftps;
        this.socket = socket;
        input = this.socket.getInputStream();
    }

    public int available() throws IOException
    {
        return input.available();
    }

    public void close() throws IOException
    {
        IoUtils.closeQuietly(input);
        IoUtils.closeQuietly(socket);
        try
        {
            ftps.readResponse();
        }
        catch(FtpException ftpException) { }
    }

    public void mark(int readlimit)
    {
        input.mark(readlimit);
    }

    public boolean markSupported()
    {
        return input.markSupported();
    }

    public int read() throws IOException
    {
        return input.read();
    }

    public int read(byte b[]) throws IOException
    {
        return input.read(b);
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        return input.read(b, off, len);
    }

    public void reset() throws IOException
    {
        input.reset();
    }

    public long skip(long n) throws IOException
    {
        return input.skip(n);
    }

    private final Ftps ftps;
    private final Socket socket;
    private final InputStream input;
}
