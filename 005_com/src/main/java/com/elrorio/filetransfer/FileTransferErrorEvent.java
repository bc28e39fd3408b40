package com.elrorio.filetransfer;

/**
 * Delivered to observers upon failure of file uploading/downloading from/to
 * the server.
 *
 *
 */
public class FileTransferErrorEvent extends FileTransferEvent {

    private final String filename;
    private final String path;
    private final String localPath;
    private final int mode;

    // encoded text pieces used by toString()
    private static final String[] TEXT = { decode(""), decode(""), decode(""), decode("") };

    /**
     * Creates error event instance.
     *
     * @param transfer
     *            file transfer instance that triggers the event.
     * @param filename
     *            the name of the file failed to upload or download.
     * @param path
     *            full path on the server for the uploading file or full path on
     *            local machine for the downloading file.
     * @param localPath
     *            local path, where the event originated from
     * @param mode
     *            file transfer mode.
     */
    public FileTransferErrorEvent(FileTransfer transfer, String filename, String path, String localPath, int mode) {
        super(transfer);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.mode = mode;
    }

    /**
     * Return the name of the file failed to upload or download.
     *
     * @return the name of the file failed to upload or download.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Full path on the server for the uploading file or full path on local
     * machine for the downloading file.
     *
     * @return full path on the server for the uploading file or full path on
     *         local machine for the downloading file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns localPath
     *
     * @return the localPath
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * File transfer mode.
     *
     * @return file transfer mode.
     */
    public long getMode() {
        return mode;
    }

    /**
     * Fires an error event.
     *
     * @see com.elrorio.filetransfer.FileTransferEvent#accept(com.elrorio.filetransfer.FileTransferListener)
     */
    @Override
    public void accept(FileTransferListener listener) {
        if (listener instanceof FileTransferErrorListener) {
            ((FileTransferErrorListener) listener).error(this);
        }
    }

    // Object overrides ---------------------------------------------------

    @Override
    public String toString() {
        return TEXT[2] + filename + '\'' + TEXT[1] + path + '\'' + TEXT[3]
                + localPath + '\'' + TEXT[0] + mode + '}';
    }

    // --------------------------------------------------------------------

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
