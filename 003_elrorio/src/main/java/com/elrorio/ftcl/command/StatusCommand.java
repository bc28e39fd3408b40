/*
 * Prints four lines about the transfer: connection state with host and port, the user, the mode
 * together with the passive, debugging and timeout settings, and the absolute local directory.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class StatusCommand extends TransferCommand {

    public StatusCommand(FileTransfer transfer) {
        super(transfer, "status", "status", "show current status");
    }

    protected void run(String[] arguments) throws Exception {
        // Host and port are printed in both states, connected or not.
        System.out.println((transfer.isConnected() ? "Connected to " : "Not connected to ")
                + transfer.getHostname() + ":" + transfer.getPort() + ".");
        System.out.println("User: " + transfer.getUsername());
        System.out.println("Mode: " + transfer.getMode() + "; Passive: " + (transfer.getPassive() ? "on" : "off")
                + "; Debugging: " + (transfer.getDebug() ? "on" : "off") + "; Timeout: " + transfer.getTimeout());
        System.out.println("Local directory: " + transfer.getLocalDir().getAbsolutePath());
    }
}
