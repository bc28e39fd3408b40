package com.elrorio.filetransfer;

/**
 * This event is fired when the FileTransfer component renames a file and is
 * delivered to FileTransferListener.renameFile(FileTransferRenameFileEvent).
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {
    private String oldFile;
    private String newFile;
    private String path;

    /**
     * Creates the FileTransferRenameFileEvent.
     * @param obj   The java.lang.Object on which the Event initially occurred.
     * @param oldFile   The original filename that is going to be changed.
     * @param newFile   The filename that will be replacing the original filename.
     * @param path   The path to the file that is going to be renamed.
     */
    public FileTransferRenameFileEvent(Object obj, String oldFile, String newFile, String path) {
        super(obj);
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.path = path;
    }
    /**
     * Gets the path for the file that is going to be renamed.
     * @return  The path for the file that is going to be renamed.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the original file that is being changed to the new filename.
     * @return  The file that is being changed.
     */
    public String getOldFile() {
        return oldFile;
    }

    /**
     * Gets the new name of the file that is being changed.
     * @return  The new name of the file that is being changed.
     */
    public String getNewFile() {
        return newFile;
    }

    /**
     * The appropriate method is called depending on the type of FileTransferEvent.
     * @param target   The target of the event.
     */
    @Override
    public void accept(FileTransferListener target) {
        if (!branchFlag) {if (target == null) return;}
        target.renameFile(this);
    }
}
