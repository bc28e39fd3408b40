/*
 * Command "mget" that passes only its first argument to mdownload; further arguments are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class MgetCommand extends TransferCommand {

    public MgetCommand(FileTransfer transfer) {
        super(transfer, "mget", "mget remote-files", "get multiple files");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.mdownload(arguments[0]);
    }
}
