package com.elrorio.filetransfer;

/**
 * Delivered to observers once the connection to the server is open.
 */
public class FileTransferConnectedEvent extends FileTransferEvent {

    private final String hostname;

    public FileTransferConnectedEvent(FileTransfer transfer, String hostname) {
        super(transfer);
        // The hostname is fixed at construction; the event keeps no other connection state.
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // The event picks its own listener method, so notifiers need no type switch.
        listener.connected(this);
    }
}
