/*
 * Carries the directory string and the path string of a created directory, and routes itself to a
 * FileTransferListener.
 */
package com.elrorio.filetransfer;

/**
 * Delivered to observers when a directory has been created on the server.
 */
public class FileTransferCreateDirEvent extends FileTransferEvent {

    private final String directory;
    private final String path;

    public FileTransferCreateDirEvent(FileTransfer transfer, String directory, String path) {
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
     * Double dispatch: the event picks the listener's createDir method.
     */
    @Override
    public void accept(FileTransferListener listener) {
        listener.createDir(this);
    }
}
