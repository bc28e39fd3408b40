/*
 * Adapts an FtpBaseImplementation to the ClientProtocolInterpreter interface by forwarding
 * commands to it and reading back its replies.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ArgChecks;

final class FtpProtocolInterpreter implements ClientProtocolInterpreter {

    private FtpBaseImplementation implementation;

    FtpProtocolInterpreter(FtpBaseImplementation implementation) {

        ArgChecks.checkNotNull(implementation);
        this.implementation = implementation;
    }

    public FtpBaseImplementation getImplementation() {

        return implementation;
    }

    public void sendCommand(String command) throws FtpException {

        implementation.sendCommand(command);
    }

    public String receiveReply() throws FtpException {

        // readResponse has to run first, so that getResponse returns the reply from that read.
        implementation.readResponse();
        return implementation.getResponse();
    }
}
