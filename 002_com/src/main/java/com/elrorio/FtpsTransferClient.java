package com.elrorio;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftps.Ftps;

import java.io.PrintStream;
import java.security.KeyStore;

/**
 * A FileTransferClient over the FTPS client {@link Ftps}, explicit (AUTH TLS) or implicit SSL:
 * a remote FTPS folder used as a server resource.
 */
public class FtpsTransferClient implements FileTransferClient {

    private final Ftps ftps;

    public FtpsTransferClient(String host, String username, String password, int port, boolean implicitSsl) {
        ftps = new Ftps(host, username, password, port);
        // True selects IMPLICIT_SSL; false selects explicit AUTH_TLS.
        ftps.setConnectionType(implicitSsl ? Ftps.IMPLICIT_SSL : Ftps.AUTH_TLS);
    }

    /** The client's own certificate and key, for servers that ask for one. */
    public void setClientKeyStore(KeyStore keyStore, String password) throws ConnectionException {
        try {
            ftps.setClientCertificates(keyStore, password);
        } catch (FtpException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    public void connect() throws ConnectionException {
        try {
            ftps.connect();
        } catch (FtpException e) {
            // Same wrapping as setClientKeyStore, so callers handle a single exception type.
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    public void disconnect() {
        ftps.disconnect();
    }

    public boolean isConnected() {
        return ftps.isConnected();
    }

    public void setTimeout(int timeout) {
        ftps.setTimeout(timeout);
    }

    public void setDebug(boolean debug) {
        ftps.setDebug(debug);
    }

    public void setDebugStream(PrintStream stream) {
        ftps.setDebugStream(stream);
    }

    public PrintStream getDebugStream() {
        return ftps.getDebugStream();
    }
}
