/*
 * Carries one path for an Sftp source and, through accept, reaches the listener only via
 * deleteDir, keeping the dispatch choice inside the event.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpDeleteDirEvent extends SftpEvent {

    private final String path;

    public SftpDeleteDirEvent(Sftp sftp, String path) {
        super(sftp);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void accept(SftpListener listener) {
        listener.deleteDir(this);
    }
}
