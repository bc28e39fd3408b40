/*
 * Joins the arguments after the word SITE, one space apart, and sends the result as a raw server
 * command.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;

public class SiteCommand extends TransferCommand {

    public SiteCommand(FileTransfer transfer) {
        super(transfer, "site", "site command [arguments]", "send site specific command to remote server");
    }

    protected void run(String[] arguments) throws Exception {
        StringBuilder command = new StringBuilder("SITE");
        // Example: the arguments {chmod, 644, a.txt} give "SITE chmod 644 a.txt"; with no
        // arguments, only "SITE" is sent.
        for (int i = 0; i < arguments.length; i++) {
            command.append(' ').append(arguments[i]);
        }
        // the shells open an FtpTransfer; FileTransfer has no raw command
        ((FtpTransfer) transfer).issueCommand(command.toString());
    }
}
