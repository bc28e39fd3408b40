/*
 * Command "ascii" that sets ASCII transfer type through setAscii; its arguments are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class AsciiCommand extends TransferCommand {

    public AsciiCommand(FileTransfer transfer) {
        super(transfer, "ascii", "ascii", "set ascii transfer type");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setAscii();
    }
}
