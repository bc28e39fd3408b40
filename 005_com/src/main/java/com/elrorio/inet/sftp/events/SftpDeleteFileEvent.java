/*
 * Holds a path string set once at construction; accept forwards the event to the listener's
 * deleteFile method, so a listener gets it only there.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpDeleteFileEvent extends SftpEvent {

    private final String path;

    public SftpDeleteFileEvent(Sftp sftp, String path) {
        super(sftp);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void accept(SftpListener listener) {
        listener.deleteFile(this);
    }
}
