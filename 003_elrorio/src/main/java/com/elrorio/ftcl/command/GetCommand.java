/*
 * Command "get" that downloads a remote file, keeping its name locally or taking the second
 * argument as the local name, while a DownloadLogger listens.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.DownloadLogger;

public class GetCommand extends TransferCommand {

    public GetCommand(FileTransfer transfer) {
        super(transfer, "get", "get remote-file [local-file]", "receive file");
    }

    protected void run(String[] arguments) throws Exception {
        // For "get a.txt b.txt" the logger gets "b.txt"; for "get a.txt" it gets "a.txt".
        String local = arguments.length > 1 ? arguments[1] : arguments[0];
        DownloadLogger logger = new DownloadLogger(local);
        transfer.addFileTransferListener(logger);
        try {
            if (arguments.length > 1) {
                transfer.download(arguments[0], arguments[1]);
            } else {
                transfer.download(arguments[0]);
            }
        } finally {
            // Removed in finally so the logger stops listening even when the download throws.
            transfer.removeFileTransferListener(logger);
        }
    }
}
