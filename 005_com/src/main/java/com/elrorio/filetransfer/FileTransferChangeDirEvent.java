package com.elrorio.filetransfer;

/**
 * Delivered to observers when the working directory on the server has changed.
 */
public class FileTransferChangeDirEvent extends FileTransferEvent {

    private final String directory;

    public FileTransferChangeDirEvent(FileTransfer transfer, String directory) {
        super(transfer);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Double dispatch: the event picks its own listener method, so whoever notifies needs no
        // type switch.
        listener.changeDir(this);
    }
}
