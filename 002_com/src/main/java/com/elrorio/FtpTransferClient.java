/*
 * Adapts the Ftp client to FileTransferClient: every method forwards to the one Ftp instance built
 * from the host, credentials and port, and connect rewraps FtpException as ConnectionException.
 */
package com.elrorio;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpException;

import java.io.PrintStream;

/**
 * A FileTransferClient over the FTP client {@link Ftp}: a remote FTP folder used as a server resource.
 */
public class FtpTransferClient implements FileTransferClient {

    private final Ftp ftp;

    public FtpTransferClient(String host, String username, String password, int port) {
        ftp = new Ftp(host, username, password, port);
    }

    public void connect() throws ConnectionException {
        try {
            ftp.connect();
        } catch (FtpException e) {
            // Both the message and the original FtpException, kept as the cause, pass on, so
            // callers of FileTransferClient only ever handle ConnectionException.
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    public void disconnect() {
        ftp.disconnect();
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void setTimeout(int timeout) {
        ftp.setTimeout(timeout);
    }

    public void setDebug(boolean debug) {
        ftp.setDebug(debug);
    }

    public void setDebugStream(PrintStream stream) {
        ftp.setDebugStream(stream);
    }

    public PrintStream getDebugStream() {
        return ftp.getDebugStream();
    }
}
