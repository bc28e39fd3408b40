package com.elrorio.inet.ftp;

/**
 * The command channel as a request sees it: send one command, read the server's reply.
 */
public interface ClientProtocolInterpreter {

    void sendCommand(String command) throws FtpException;

    /**
     * Failures come as FtpException rather than IOException.
     */
    String receiveReply() throws FtpException;
}
