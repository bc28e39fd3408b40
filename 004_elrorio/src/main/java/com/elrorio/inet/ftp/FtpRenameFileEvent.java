package com.elrorio.inet.ftp;

/**
 * This event represents a FTP rename file.
 *
 * @see FtpListener
 */
public class FtpRenameFileEvent
        extends FtpEvent {
    private String oldName;
    private String newName;
    private String path;

    private static final String[] strings;

    /**
     * Creates a new <CODE>FtpRenameFileEvent</CODE> with the given old and
     * new names.
     *
     * @param oldName the filename prior to the rename
     * @param newName the filename after the rename
     * @param path    the path to the file
     */
    public FtpRenameFileEvent(Object o, String oldName, String newName, String path) {
        super(o);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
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
        listener.renameFile(this);
    }

    /**
     * Gets the path to the file.
     *
     * @return the file path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the filename prior to the rename.
     *
     * @return the old name.
     */
    public String getOldName() {
        return oldName;
    }

    /**
     * Gets the filename after the rename.
     *
     * @return the new name.
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        return strings[1] + oldName + strings[0] + newName + strings[2] + path;
    }

    static {
        String[] ss = new String[3];
        ss[0] = decode("");
        ss[1] = decode("");
        ss[2] = decode("");
        strings = ss;
    }

    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 15;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
