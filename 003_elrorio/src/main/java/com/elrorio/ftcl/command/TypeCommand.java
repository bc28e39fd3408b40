/*
 * With no argument, prints the current mode. Otherwise it selects the ascii, binary or automatic
 * type, matching the word without regard to case.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class TypeCommand extends TransferCommand {

    public TypeCommand(FileTransfer transfer) {
        super(transfer, "type", "type [ascii|binary|auto]", "set or show file transfer type");
    }

    protected void run(String[] arguments) throws Exception {
        if (arguments.length == 0) {
            System.out.println("Mode: " + transfer.getMode());
        } else if ("ascii".equalsIgnoreCase(arguments[0])) {
            transfer.setAscii();
        } else if ("binary".equalsIgnoreCase(arguments[0])) {
            transfer.setBinary();
        } else if ("auto".equalsIgnoreCase(arguments[0])) {
            transfer.setAuto(true);
        } else {
            // An unknown word prints the usage directly instead of throwing, and the type is not
            // changed.
            System.out.println("usage: " + getUsage());
        }
    }
}
