/*
 * Reports a directory removed from the server with its name and path, dispatching to the
 * FtpListener deleteDir callback through accept. toString builds the same label, directory, label,
 * path layout as the create event, using this class's own labels and key set.
 */
package com.elrorio.inet.ftp;

/**
 * Sent to consumers when a directory is deleted from the FTP
 * server.
 */
public class FtpDeleteDirEvent extends FtpEvent {
    private String directory;
    private String path;

    private static final String[] labels = {decode(""), decode("")};

    public FtpDeleteDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public void accept(FtpListener listener) {
        // A null listener returns without calling anything, as in the other events.
        if (listener == null) {
            return;
        }
        listener.deleteDir(this);
    }

    public String getPath() {
        return path;
    }

    public String getDirectory() {
        return directory;
    }

    public String toString() {
        return labels[0] + directory
                + labels[1] + path;
    }

    // strings are stored masked and unmasked on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position selects the key in a cycle of five, so character 12 uses 12 % 5 = 2, the
            // third key, and character 5 wraps back to the first.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
