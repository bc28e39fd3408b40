/*
 * Closes an open session and then ends the JVM with status 0.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class QuitCommand extends TransferCommand {

    public QuitCommand(FileTransfer transfer) {
        super(transfer, "quit", "quit", "terminate ftp session and exit");
    }

    protected void run(String[] arguments) throws Exception {
        if (transfer.isConnected()) {
            transfer.disconnect();
        }
        // Reached whether or not a session was open, so nothing after this call runs.
        System.exit(0);
    }
}
