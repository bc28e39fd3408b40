package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Guard;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

final class Ftps$DataConnectionInputStream
extends InputStream {
    private final Ftps ftps;
    private final Socket socket;
    private final InputStream input;

    private Ftps$DataConnectionInputStream(Ftps ftps, Socket socket) throws IOException {
        this.ftps = ftps;
        this.socket = socket;
        this.input = this.socket.getInputStream();
    }

    @Override
    public int available() throws IOException {
        return this.input.available();
    }

    @Override
    public void close() throws IOException {
        Guard.closeQuietly(this.input);
        Guard.closeQuietly(this.socket);
        try {
            this.ftps.readResponse();
        }
        catch (FtpException ftpException) {
            // the transfer reply is not needed once the stream is closed
        }
    }

    @Override
    public void mark(int readLimit) {
        this.input.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return this.input.markSupported();
    }

    @Override
    public int read() throws IOException {
        return this.input.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.input.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        return this.input.read(buffer, off, len);
    }

    @Override
    public void reset() throws IOException {
        this.input.reset();
    }

    @Override
    public long skip(long count) throws IOException {
        return this.input.skip(count);
    }

    Ftps$DataConnectionInputStream(Ftps ftps, Socket socket, Ftps$1 ftps$1) throws IOException {
        this(ftps, socket);
    }
}
