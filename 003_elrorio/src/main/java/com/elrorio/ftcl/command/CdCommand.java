/*
 * Command "cd" that sets the remote working directory to its first argument; further arguments are
 * ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class CdCommand extends TransferCommand {

    public CdCommand(FileTransfer transfer) {
        super(transfer, "cd", "cd remote-directory", "change remote working directory");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setDir(arguments[0]);
    }
}
