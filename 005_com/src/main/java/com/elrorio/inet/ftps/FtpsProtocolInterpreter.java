/*
 * Adapts an FtpsClient to the ClientProtocolInterpreter interface by forwarding each command to it
 * and turning each response it reads into a reply string.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.ArgChecks;

final class FtpsProtocolInterpreter implements ClientProtocolInterpreter {
    private FtpsClient client;

    FtpsProtocolInterpreter(FtpsClient client) {
        ArgChecks.checkNotNull(client);
        this.client = client;
    }

    @Override
    public void sendCommand(String command) throws FtpException {
        client.sendCommand(command);
    }

    @Override
    public String receiveReply() throws FtpException {
        // The reply text is whatever the response's toString yields, with no parsing here.
        return client.readResponse().toString();
    }
}
