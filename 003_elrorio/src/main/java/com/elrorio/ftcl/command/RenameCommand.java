/*
 * Renames a remote file. With fewer than two arguments, the index error becomes the usage message
 * in the base class.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class RenameCommand extends TransferCommand {

    public RenameCommand(FileTransfer transfer) {
        super(transfer, "rename", "rename from-name to-name", "rename file");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.renameFile(arguments[0], arguments[1]);
    }
}
