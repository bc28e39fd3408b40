/*
 * Command "mput" that passes only its first argument to mupload; further arguments are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class MputCommand extends TransferCommand {

    public MputCommand(FileTransfer transfer) {
        super(transfer, "mput", "mput local-files", "send multiple files");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.mupload(arguments[0]);
    }
}
