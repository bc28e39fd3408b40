package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Guard;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Ftps$DataConnectionOutputStream
extends OutputStream {
    private final Ftps ftps;
    private final Socket socket;
    private final OutputStream output;

    private Ftps$DataConnectionOutputStream(Ftps ftps, Socket socket) throws IOException {
        this.ftps = ftps;
        this.socket = socket;
        this.output = this.socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        Guard.closeQuietly(this.output);
        Guard.closeQuietly(this.socket);
        try {
            this.ftps.readResponse();
        }
        catch (FtpException ftpException) {
            // the transfer reply is not needed once the stream is closed
        }
    }

    @Override
    public void flush() throws IOException {
        this.output.flush();
    }

    @Override
    public void write(int value) throws IOException {
        this.output.write(value);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        this.output.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int off, int len) throws IOException {
        this.output.write(buffer, off, len);
    }

    Ftps$DataConnectionOutputStream(Ftps ftps, Socket socket, Ftps$1 ftps$1) throws IOException {
        this(ftps, socket);
    }
}
