/*
 * Mirrors the download listener for uploads: the start callback records name, size and time, and
 * progress and completion become events dispatched through Scp.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.util.Clock;

class UploadListener implements FileService.TransferListener {

    final Scp scp;
    private long startTime;
    private long fileSize;
    private String fileName;

    UploadListener(Scp scp) {
        this.scp = scp;
    }

    @Override
    public void onTransferStarted(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.startTime = Clock.currentTime();
    }

    @Override
    public void onTransferProgress(long totalBytesSent) {
        // Builds the same progress event as downloads except for the last argument, which is 0
        // here and 1 there.
        Scp.dispatchEvent(scp, new ScpTransferProgressEvent(scp, fileName, totalBytesSent, fileSize, 0));
    }

    @Override
    public void onTransferCompleted(long sentBytes) {
        // Reports the size recorded at start rather than the sentBytes argument, together with the
        // time elapsed since start.
        Scp.dispatchEvent(scp, new ScpFileUploadedEvent(scp, fileName, fileSize, Clock.elapsedSince(startTime)));
    }
}
