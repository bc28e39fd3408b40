/*
 * Command "debug" that flips the transfer's debug flag, then prints the state read back from the
 * transfer.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class DebugCommand extends TransferCommand {

    public DebugCommand(FileTransfer transfer) {
        super(transfer, "debug", "debug", "toggle debugging mode");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setDebug(!transfer.getDebug());
        System.out.println("Debugging " + (transfer.getDebug() ? "on" : "off") + ".");
    }
}
