/*
 * Reports a new server directory, holding both its name and a path, and delivers itself to an
 * FtpListener's createDir callback through accept. Two static labels are unmasked in array order
 * at class load, and toString interleaves them as label, directory, label, path.
 */
package com.elrorio.inet.ftp;

/**
 * Sent to consumers when a directory is created on the FTP
 * server.
 */
public class FtpCreateDirEvent extends FtpEvent {
    private String directory;
    private String path;

    /**
     * decode runs once per element when the class initializes, so toString never repeats the
     * unmasking.
     */
    private static final String[] labels = {decode(""), decode("")};

    public FtpCreateDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public void accept(FtpListener listener) {
        if (listener == null) {
            return;
        }
        listener.createDir(this);
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }


    public String toString() {
        // Null fields appear as the text null here, since string concatenation does not throw on
        // them.
        return labels[0] + directory
                + labels[1] + path;
    }

    // strings are stored masked and unmasked on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
