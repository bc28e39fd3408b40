package com.elrorio;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.PrintStream;

/**
 * A FileTransferClient over the SFTP client {@link Sftp}: a remote SFTP folder used as a server resource.
 */
public class SftpTransferClient implements FileTransferClient {

    private final SshParameters parameters;
    private final Sftp sftp;

    public SftpTransferClient(SshParameters parameters) {
        this.parameters = parameters;
        // The Sftp client shares this parameters object, so later setTimeout calls reach it.
        sftp = new Sftp(parameters);
    }

    public void connect() throws ConnectionException {
        try {
            sftp.connect();
        } catch (SftpException e) {
            // SftpException is rewrapped with its message and as cause, so callers only handle
            // ConnectionException.
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    public void disconnect() {
        sftp.disconnect();
    }

    public boolean isConnected() {
        return sftp.isConnected();
    }

    /** Connect and read timeout in milliseconds; takes effect at the next connect. */
    public void setTimeout(int timeout) {
        parameters.setConnectionTimeout(timeout);
        parameters.setReadingTimeout(timeout);
    }

    public void setDebug(boolean debug) {
        sftp.setDebug(debug);
    }

    public void setDebugStream(PrintStream stream) {
        sftp.setDebugStream(stream);
    }

    public PrintStream getDebugStream() {
        return sftp.getDebugStream();
    }
}
