/*
 * Command "cdup" that moves the remote working directory to its parent through setDirUp; arguments
 * are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class CdupCommand extends TransferCommand {

    public CdupCommand(FileTransfer transfer) {
        super(transfer, "cdup", "cdup", "change remote working directory to parent directory");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setDirUp();
    }
}
