/*
 * Command "lcd" that changes the transfer's local directory to an existing directory, going to the
 * user's home when no argument is given.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import java.io.File;

public class LcdCommand extends TransferCommand {

    public LcdCommand(FileTransfer transfer) {
        super(transfer, "lcd", "lcd [local-directory]", "change local working directory");
    }

    protected void run(String[] arguments) throws Exception {
        File dir = arguments.length == 0 ? new File(System.getProperty("user.home")) : new File(arguments[0]);
        if (!dir.isAbsolute()) {
            // Example: with local directory /home/u, "lcd docs" gives /home/u/docs;
            // getCanonicalFile below resolves "..", so "lcd .." gives /home.
            dir = new File(transfer.getLocalDir(), arguments[0]);
        }
        if (!dir.isDirectory()) {
            System.out.println("local: " + dir + ": No such directory");
            return;
        }
        transfer.setLocalDir(dir.getCanonicalFile());
        System.out.println("Local directory now " + transfer.getLocalDir().getPath());
    }
}
