/*
 * Deletes the remote directory named by the first argument. With none given, the index error
 * becomes the usage message.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class RmdirCommand extends TransferCommand {

    public RmdirCommand(FileTransfer transfer) {
        super(transfer, "rmdir", "rmdir remote-directory", "remove directory on the remote machine");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.deleteDir(arguments[0]);
    }
}
