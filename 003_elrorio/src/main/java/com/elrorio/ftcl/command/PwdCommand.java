/*
 * Prints the remote working directory as the transfer reports it, and ignores any arguments given.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class PwdCommand extends TransferCommand {

    public PwdCommand(FileTransfer transfer) {
        super(transfer, "pwd", "pwd", "print working directory on remote machine");
    }

    protected void run(String[] arguments) throws Exception {
        System.out.println(transfer.getDir());
    }
}
