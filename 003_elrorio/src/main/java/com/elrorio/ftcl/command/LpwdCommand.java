/*
 * Command "lpwd" that prints the absolute path of the transfer's local directory; its arguments
 * are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class LpwdCommand extends TransferCommand {

    public LpwdCommand(FileTransfer transfer) {
        super(transfer, "lpwd", "lpwd", "print local working directory");
    }

    protected void run(String[] arguments) throws Exception {
        System.out.println(transfer.getLocalDir().getAbsolutePath());
    }
}
