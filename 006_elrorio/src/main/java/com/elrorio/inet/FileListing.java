package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * An open directory of an SFTP session: its entries are read once, then the listing is at its end.
 */
public class FileListing extends AutoUnbindingHandler {

    private FileInfo[] files;

    public FileListing(Session session, FileInfo[] files) {
        super(session);
        // A null array makes the listing start at its end.
        this.files = files;
    }

    /** Returns the entries on the first call, null (end of directory) afterwards. */
    public synchronized FileInfo[] getFiles() {
        FileInfo[] result = files;
        files = null;
        return result;
    }
}
