package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A control or data connection of an FTP client: opened outgoing to the server, or incoming by
 * listening on a local port for the server to connect (active mode).
 */
public interface FtpConnection {

    /**
     * Mind the argument order: here linger comes before keepAlive, while the proxy overload takes
     * keepAlive first.
     */
    void openOutgoing(String host, int port, int timeout, int linger, boolean keepAlive) throws FtpException;

    void openOutgoing(String host, int port, int timeout, boolean keepAlive, int linger, String proxyHost,
                      int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws FtpException;

    /**
     * Active mode takes two steps: prepareIncoming, then openIncoming, because the server connects
     * to a port already listened on.
     */
    void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException;

    void openIncoming(int timeout, int linger) throws FtpException;

    boolean isOpen();

    void close();

    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    void setCompression(boolean compression);

    void setSendBufferSize(int size);

    void setReceiveBufferSize(int size);
}
