/*
 * Takes the same six transfer values as the download event and forwards them to the base
 * unchanged; only accept differs, calling the listener's upload.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpUploadEvent extends SftpTransferCompleteEvent {

    public SftpUploadEvent(Sftp sftp, String filename, String path, String localPath, long filesize, long time) {
        super(sftp, filename, path, localPath, filesize, time);
    }

    @Override
    public void accept(SftpListener listener) {
        listener.upload(this);
    }
}
