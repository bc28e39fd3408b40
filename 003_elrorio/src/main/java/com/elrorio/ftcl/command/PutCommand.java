/*
 * Uploads one local file, under an optional remote name, while an UploadLogger listens to the
 * transfer for the length of the call.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.UploadLogger;

public class PutCommand extends TransferCommand {

    public PutCommand(FileTransfer transfer) {
        super(transfer, "put", "put local-file [remote-file]", "send one file");
    }

    protected void run(String[] arguments) throws Exception {
        // With no arguments this index throws ArrayIndexOutOfBoundsException, which execute turns
        // into the usage line.
        UploadLogger logger = new UploadLogger(arguments[0]);
        transfer.addFileTransferListener(logger);
        try {
            if (arguments.length > 1) {
                transfer.upload(arguments[0], arguments[1]);
            } else {
                transfer.upload(arguments[0]);
            }
        } finally {
            // Removed in finally so a failed upload leaves no logger attached for later commands.
            transfer.removeFileTransferListener(logger);
        }
    }
}
