/*
 * Event that keeps a final directory string beside its Sftp source; accept calls the listener's
 * changeDir, so the event type itself selects which callback runs.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpChangeDirEvent extends SftpEvent {

    private final String directory;

    public SftpChangeDirEvent(Sftp sftp, String directory) {
        super(sftp);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(SftpListener listener) {
        listener.changeDir(this);
    }
}
