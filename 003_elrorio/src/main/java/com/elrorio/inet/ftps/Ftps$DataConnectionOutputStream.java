package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Ftps$DataConnectionOutputStream extends OutputStream
{

    public Ftps$DataConnectionOutputStream(Ftps ftps, Socket socket) throws IOException
    {
        this.ftps = ftps;
        this.socket = socket;
        output = this.socket.getOutputStream();
    }

    public void close() throws IOException
    {
        IoUtils.closeQuietly(output);
        IoUtils.closeQuietly(socket);
        try
        {
            ftps.readResponse();
        }
        catch(FtpException ftpException) { }
    }

    public void flush() throws IOException
    {
        output.flush();
    }

    public void write(int b) throws IOException
    {
        output.write(b);
    }

    public void write(byte b[]) throws IOException
    {
        output.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException
    {
        output.write(b, off, len);
    }

    private final Ftps ftps;
    private final Socket socket;
    private final OutputStream output;
}
