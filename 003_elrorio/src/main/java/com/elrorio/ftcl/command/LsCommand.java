/*
 * Command "ls" that prints the names of the current remote directory, or of the directory given as
 * first argument, one per line.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import java.util.Enumeration;

public class LsCommand extends TransferCommand {

    public LsCommand(FileTransfer transfer) {
        super(transfer, "ls", "ls [remote-directory]", "list names in remote directory");
    }

    protected void run(String[] arguments) throws Exception {
        Enumeration names = arguments.length == 0 ? transfer.getNameListing() : transfer.getNameListing(arguments[0]);
        while (names.hasMoreElements()) {
            System.out.println(names.nextElement());
        }
    }
}
