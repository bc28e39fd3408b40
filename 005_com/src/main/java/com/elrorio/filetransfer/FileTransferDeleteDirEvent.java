/*
 * Carries the directory string and the path string of a deleted directory, and routes itself to a
 * FileTransferListener.
 */
package com.elrorio.filetransfer;

/**
 * Delivered to observers when a directory has been deleted on the server.
 */
public class FileTransferDeleteDirEvent extends FileTransferEvent {

    private final String directory;
    private final String path;

    public FileTransferDeleteDirEvent(FileTransfer transfer, String directory, String path) {
        super(transfer);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }

    /**
     * Double dispatch: the event picks the listener's deleteDir method.
     */
    @Override
    public void accept(FileTransferListener listener) {
        listener.deleteDir(this);
    }
}
