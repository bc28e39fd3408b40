/*
 * Prints the transfer's class name, followed by the implementation version when its package
 * supplies one.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class VersionCommand extends TransferCommand {

    public VersionCommand(FileTransfer transfer) {
        super(transfer, "version", "version", "show the version of the file transfer library");
    }

    protected void run(String[] arguments) throws Exception {
        Package library = transfer.getClass().getPackage();
        // Both the package and its version can be null, and in either case only the class name is
        // printed.
        String version = library == null ? null : library.getImplementationVersion();
        System.out.println(transfer.getClass().getName() + (version == null ? "" : " " + version));
    }
}
