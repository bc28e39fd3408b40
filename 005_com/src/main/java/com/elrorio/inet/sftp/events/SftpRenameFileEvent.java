/*
 * Event holding oldFile and newFile strings, in that constructor order, with its Sftp source; both
 * are final, and accept passes the event to listener.renameFile.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpRenameFileEvent extends SftpEvent {

    private final String oldFile;
    private final String newFile;

    public SftpRenameFileEvent(Sftp sftp, String oldFile, String newFile) {
        super(sftp);
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    @Override
    public void accept(SftpListener listener) {
        listener.renameFile(this);
    }
}
