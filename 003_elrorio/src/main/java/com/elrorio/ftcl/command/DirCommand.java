/*
 * Command "dir" that prints the remote listing text of the current directory, or of the directory
 * given as first argument.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class DirCommand extends TransferCommand {

    public DirCommand(FileTransfer transfer) {
        super(transfer, "dir", "dir [remote-directory]", "list contents of remote directory");
    }

    protected void run(String[] arguments) throws Exception {
        // print, not println: the listing string is written exactly as returned.
        System.out.print(arguments.length == 0
                ? transfer.getDirListingAsString() : transfer.getDirListingAsString(arguments[0]));
    }
}
