/*
 * Command "open" that sets the host, and the port when one is given, then connects.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class OpenCommand extends TransferCommand {

    public OpenCommand(FileTransfer transfer) {
        super(transfer, "open", "open host [port]", "connect to remote ftp");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setHostname(arguments[0]);
        if (arguments.length > 1) {
            // A port that is not a number throws NumberFormatException here, before connect is
            // reached.
            transfer.setPort(Integer.parseInt(arguments[1]));
        }
        transfer.connect();
    }
}
