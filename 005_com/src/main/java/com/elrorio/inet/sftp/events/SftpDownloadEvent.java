/*
 * Adds no state to the transfer-complete base and passes all six values up unchanged; it differs
 * from the upload event only in calling listener.download.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

public class SftpDownloadEvent extends SftpTransferCompleteEvent {

    public SftpDownloadEvent(Sftp sftp, String filename, String path, String localPath, long filesize, long time) {
        super(sftp, filename, path, localPath, filesize, time);
    }

    @Override
    public void accept(SftpListener listener) {
        listener.download(this);
    }
}
