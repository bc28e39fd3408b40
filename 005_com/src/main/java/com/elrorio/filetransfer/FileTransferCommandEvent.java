package com.elrorio.filetransfer;

/**
 * Delivered to observers when a command has been sent to the server.
 */
public class FileTransferCommandEvent extends FileTransferEvent {

    private final String command;

    public FileTransferCommandEvent(FileTransfer transfer, String command) {
        super(transfer);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // The event calls its matching listener method, so notifying code never checks the event
        // type.
        listener.commandSent(this);
    }
}
