/*
 * Command "mkdir" that creates the remote directory named by its first argument; further arguments
 * are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class MkdirCommand extends TransferCommand {

    public MkdirCommand(FileTransfer transfer) {
        super(transfer, "mkdir", "mkdir remote-directory", "make directory on the remote machine");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.makeDir(arguments[0]);
    }
}
