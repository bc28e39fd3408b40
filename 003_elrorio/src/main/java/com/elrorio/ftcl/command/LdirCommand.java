/*
 * Command "ldir" that prints each name of the transfer's local directory listing on its own line;
 * its arguments are ignored.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import java.util.Enumeration;

public class LdirCommand extends TransferCommand {

    public LdirCommand(FileTransfer transfer) {
        super(transfer, "ldir", "ldir", "list contents of local directory");
    }

    protected void run(String[] arguments) throws Exception {
        Enumeration names = transfer.getLocalDirListing();
        while (names.hasMoreElements()) {
            System.out.println(names.nextElement());
        }
    }
}
