/*
 * Command "disconnect" that ends the session through disconnect; it does the same as "close".
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class DisconnectCommand extends TransferCommand {

    public DisconnectCommand(FileTransfer transfer) {
        super(transfer, "disconnect", "disconnect", "terminate ftp session");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.disconnect();
    }
}
