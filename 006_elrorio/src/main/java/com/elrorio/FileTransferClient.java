package com.elrorio;

import java.io.PrintStream;

/**
 * A connection to a remote file server (FTP, FTPS, SFTP, WebDAV) that the server's workflow uses as a resource.
 */
public interface FileTransferClient {

    void connect() throws ConnectionException;

    void disconnect() throws ConnectionException;

    boolean isConnected();

    void setTimeout(int timeout);

    /**
     * Debug output is switched on and off apart from the stream it goes to.
     */
    void setDebug(boolean debug);

    void setDebugStream(PrintStream stream);

    PrintStream getDebugStream();
}
