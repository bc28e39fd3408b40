/*
 * Records which directory a client moved to and hands itself to an FtpListener through accept,
 * which calls changeDir. The static prefix is unmasked once when the class loads, and toString
 * prepends it to the directory name.
 */
package com.elrorio.inet.ftp;

/**
 * Dispatched when the client changes directories.
 */
public class FtpChangeDirEvent extends FtpEvent {
    private String directory;

    private static final String prefix = decode("");

    public FtpChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    /**
     * Double dispatch lets callers pass any FtpEvent while the event picks changeDir itself; a
     * null listener is silently skipped.
     */
    public void accept(FtpListener listener) {
        if (listener == null) {
            return;
        }
        listener.changeDir(this);
    }

    public String getDirectory() {
        return directory;
    }

    public String toString() {
        return prefix + directory;
    }

    // strings are stored masked and unmasked on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so index 7 gives 7 % 5 = 2 and takes the
            // third key.
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
