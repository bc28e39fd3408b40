/*
 * Sets the timeout in milliseconds when an argument is given, then prints the current value in
 * either case.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class TimeoutCommand extends TransferCommand {

    public TimeoutCommand(FileTransfer transfer) {
        super(transfer, "timeout", "timeout [milliseconds]", "set or show the connection timeout");
    }

    protected void run(String[] arguments) throws Exception {
        if (arguments.length > 0) {
            // A non-numeric argument throws NumberFormatException, which execute prints as its
            // message, and no value is applied.
            transfer.setTimeout(Long.parseLong(arguments[0]));
        }
        System.out.println("Timeout: " + transfer.getTimeout());
    }
}
