package com.elrorio.inet.ftp;

/**
 * This event represents a FTP upload.
 *
 * @see FtpListener
 */
public class FtpUploadEvent
        extends FtpEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;

    private static final String[] strings;

    /**
     * Creates a new <CODE>FtpUploadEvent</CODE> for an uploaded file.
     *
     * @param source    the object on which the event initially occurred.
     * @param filename  the name of the uploaded file
     * @param path      the remote path
     * @param localPath the local path
     * @param size      the number of bytes uploaded
     * @param time      the time it took to upload the file
     */
    public FtpUploadEvent(Object source, String filename, String path, String localPath,
                          long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    /**
     * Gets the filename of the uploaded file.
     *
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Gets the remote path to which the file was uploaded.
     *
     * @return the remote path to which the file was uploaded
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the local path from where the file was uploaded.
     *
     * @return the local path from where the file was uploaded
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Gets the number of bytes uploaded.
     *
     * @return the number of bytes uploaded
     */
    public long getSize() {
        return size;
    }

    /**
     * The time that it took to upload the file.
     *
     * @return the time that it took to upload the file
     */
    public long getTime() {
        return time;
    }

    /**
     * Notifies the given <CODE>FtpListener</CODE> of this event.
     *
     * @param listener
     * @see FtpListener
     */
    @Override
    public void accept(final FtpListener listener) {
        if (listener == null) {
            return;
        }
        listener.upload(this);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        return strings[2] + filename + strings[1] + size + strings[3] + time + strings[0] + path;
    }

    static {
        String[] ss = new String[4];
        ss[0] = decode("");
        ss[1] = decode("");
        ss[2] = decode("");
        ss[3] = decode("");
        strings = ss;
    }

    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 77;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
