package com.elrorio.filetransfer;

/**
 * This event represents a file that the FileTransfer component uploads and is
 * delivered to FileTransferListener.upload(FileTransferUploadEvent).
 */
public class FileTransferUploadEvent extends FileTransferEvent {
  static {String[] s = new String[] {"".intern(), "".intern(), "".intern(), "".intern()};strings = s;}
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;

    /**
     * Creates the UploadEvent.
     * @param obj   The java.lang.Object on which the Event initially occurred.
     * @param filename   Filename of the destination file.
     * @param path   Path of the destination file.
     * @param localPath   Path of the local root directory.
     * @param size	Size of the uploaded file.
     * @param time	Time spent to upload.
     */
    public FileTransferUploadEvent(Object obj, String filename, String path,
                                   String localPath, long size, long time) {
        super(obj);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    /**
     * Gets the output file name of the uploaded file.
     * @return  The output file name of the uploaded file.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the path of the uploaded file.
     * @return  The path of the uploaded file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the path of the local directory.
     * @return  The path of the local directory.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Gets the file size.
     * @return The file size.
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets the time spent to upload.
     * @return The time spent to upload.
     */
    public long getTime() {
        return time;
    }

    /**
     * The appropriate method is called depending on the type of FileTransferEvent.
     * @param target   The target of the event.
     */
    @Override
    public void accept(FileTransferListener target) {
        if (!branchFlag) {if (target == null) return;}
        target.upload(this);
    }

    /**
     * Returns the required details of the event.
     * @return The required details of the event.
     */
    @Override
    public String toString() {
        return strings[2] + filename + strings[1] + size + strings[0] + time + strings[3]
            + path;
    }
  private final static String[] strings;
}
