/*
 * Command "delete" that deletes the remote file named by its first argument; further arguments are
 * ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class DeleteCommand extends TransferCommand {

    public DeleteCommand(FileTransfer transfer) {
        super(transfer, "delete", "delete remote-file", "delete remote file");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.deleteFile(arguments[0]);
    }
}
