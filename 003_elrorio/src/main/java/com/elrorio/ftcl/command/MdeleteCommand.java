/*
 * Command "mdelete" that passes only its first argument to mdelete; a name with blanks must be
 * quoted to stay one argument.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class MdeleteCommand extends TransferCommand {

    public MdeleteCommand(FileTransfer transfer) {
        super(transfer, "mdelete", "mdelete remote-files", "delete multiple files");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.mdelete(arguments[0]);
    }
}
