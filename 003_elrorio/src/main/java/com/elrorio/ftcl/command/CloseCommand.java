/*
 * Command "close" that disconnects the transfer, doing the same as "disconnect" under another
 * name.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class CloseCommand extends TransferCommand {

    public CloseCommand(FileTransfer transfer) {
        super(transfer, "close", "close", "terminate ftp session");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.disconnect();
    }
}
