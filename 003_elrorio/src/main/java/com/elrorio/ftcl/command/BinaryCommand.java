/*
 * Command "binary" that sets binary transfer type through setBinary; its arguments are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class BinaryCommand extends TransferCommand {

    public BinaryCommand(FileTransfer transfer) {
        super(transfer, "binary", "binary", "set binary transfer type");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setBinary();
    }
}
