/*
 * Toggles printing of server responses. The first run registers a listener that prints each
 * response event, and the next run removes it; whether responsePrinter is null is the toggle
 * state.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.ftcl.TransferListener;

public class VerboseCommand extends TransferCommand {

    /**
     * Non-null exactly while the printer is registered, and kept on this command instance between
     * calls.
     */
    private TransferListener responsePrinter;

    public VerboseCommand(FileTransfer transfer) {
        super(transfer, "verbose", "verbose", "toggle verbose mode: print the server's responses");
    }

    protected void run(String[] arguments) throws Exception {
        if (responsePrinter == null) {
            responsePrinter = new TransferListener() {
                public void responseReceived(FileTransferResponseEvent event) {
                    System.out.println(event.getResponse());
                }
            };
            transfer.addFileTransferListener(responsePrinter);
        } else {
            transfer.removeFileTransferListener(responsePrinter);
            // Cleared so that the next run creates and registers a new listener.
            responsePrinter = null;
        }
        System.out.println("Verbose mode " + (responsePrinter != null ? "on" : "off") + ".");
    }
}
