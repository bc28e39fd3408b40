/*
 * Stores a new user name and password, and reconnects if a session is open so the new login is
 * used.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class UserCommand extends TransferCommand {

    public UserCommand(FileTransfer transfer) {
        super(transfer, "user", "user user-name password", "send new user information");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setUsername(arguments[0]);
        transfer.setPassword(arguments[1]);
        // When not connected, only the stored values change.
        if (transfer.isConnected()) {
            transfer.disconnect();
            transfer.connect();
        }
    }
}
